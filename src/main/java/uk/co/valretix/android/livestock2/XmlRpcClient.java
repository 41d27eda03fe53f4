package uk.co.valretix.android.livestock2;

import java.net.MalformedURLException;
import java.net.URI;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;

/**
 * Posts XML-RPC calls to one address (query included, e.g. ?sessionID=) through aXMLRPC. A reply
 * comes back as its Java value (a string reply as String); a fault or a failed transfer throws.
 */
class XmlRpcClient {

	private final XMLRPCClient client;

	XmlRpcClient(URI theUrl) throws MalformedURLException {
		client = new XMLRPCClient(theUrl.toURL());
	}

	Object call(String method, Object[] params) throws XMLRPCException {
		return client.call(method, params);
	}
}
