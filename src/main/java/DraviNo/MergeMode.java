package DraviNo;

/** How two propagated filters are merged. */
enum MergeMode
{
    /**
     * The only merge mode there is.
     */
    ValuePropagation
}
