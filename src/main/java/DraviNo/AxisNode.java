package DraviNo;

/** The axis an aggregate runs along. */
interface AxisNode {
}
