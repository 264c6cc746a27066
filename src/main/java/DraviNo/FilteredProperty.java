package DraviNo;

/** A property that a property filter supplies to an API response. */
interface FilteredProperty {
}
