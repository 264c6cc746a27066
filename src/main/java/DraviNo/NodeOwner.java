package DraviNo;

/** The owner of a node adapter. */
interface NodeOwner {
}
