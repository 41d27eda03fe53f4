/*
 * A base for URL-backed resources that parses the URL once at construction and opens a fresh
 * stream on each openStream call. It wraps MalformedURLException and IOException in
 * RuntimeException.
 */
package uk.co.valretix.android.livestock2;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class RemoteResource {
	
	final URL url;
	
	protected  RemoteResource(String urlin) {
		try {
			this.url = new URL(urlin);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	protected InputStream openStream() {
		try {
			return this.url.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
