package DraviNo;

/** A session with the remote service. */
class Session {
}
