/*
 * Declares no members of its own and only extends ElementMarker.
 */
package DraviNo;

interface ExtendedMarker extends ElementMarker {

}
