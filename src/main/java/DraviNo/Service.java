package DraviNo;

/** A service that a ServiceWrapper wraps. */
interface Service {
}
