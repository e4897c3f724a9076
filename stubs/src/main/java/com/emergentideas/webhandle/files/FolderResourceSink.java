/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Writes each resource as a file of that name in a folder. */
public class FolderResourceSink implements StreamableResourceSink {
	protected File folder;

	public FolderResourceSink(File folder) {
		this.folder = folder;
	}

	@Override
	public void write(String name, byte[] data) throws IOException {
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), data);
	}
}
