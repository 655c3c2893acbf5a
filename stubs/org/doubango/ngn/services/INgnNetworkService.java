/* Stand-in for the doubango NGN SIP stack (not served by any registry): the screens only hold it. */
package org.doubango.ngn.services;

public interface INgnNetworkService {
}
