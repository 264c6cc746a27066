package DraviNo;

/** Holds the service it wraps. */
class ServiceWrapper {

  /**
   * Subclasses reach the wrapped service through this field.
   */
  protected final Service service;

  ServiceWrapper(Service service) {
    this.service = service;
  }
}
