/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.files;

import java.io.IOException;

public interface StreamableResourceSink {
	public void write(String name, byte[] data) throws IOException;
}
