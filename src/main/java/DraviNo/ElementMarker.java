package DraviNo;

/** Marker type of the script elements. */
interface ElementMarker {
}
