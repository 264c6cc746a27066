package DraviNo;

import java.net.URI;

/** A GET of a URL under the service's base URL. */
class ServiceRequest {

  private final URI uri;

  ServiceRequest(String url) {
    // URI.create throws IllegalArgumentException on a malformed URL. Nothing is encoded here, so
    // the URL must already be percent-encoded.
    this.uri = URI.create(url);
  }

  URI getUri() {
    return uri;
  }
}
