/*
 * Names three fill levels: empty, partially filled and full.
 */
package DraviNo;

enum FillState {
    Empty, Partial, Full
}
