/*
 * Models the client's Diffie-Hellman key-exchange message of type 30, which holds the public value
 * e as a BigInteger. writeTo lets Message write its own part first and then appends e as an SSH
 * mpint. readFrom parses only the mpint, so whatever Message wrote must already be consumed from
 * the stream before readFrom is called.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.files.Checks;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit
extends Message {

	public static final int TYPE = 30; 

	private final BigInteger clientPublic;
	private static final String label = "".intern();

	public static SshMsgKexDhInit readFrom(InputStream stream)
	throws IOException {
		Checks.checkNotNull(stream);
		BigInteger clientPublic = SshMpint.readBigIntegerFrom(stream);
		return new SshMsgKexDhInit(clientPublic);
	}
	
	public SshMsgKexDhInit(BigInteger clientPublic) {
		super(TYPE);
		Checks.checkNotNull(clientPublic);
		this.clientPublic = clientPublic;
	}
	
	public BigInteger getE() {
		return clientPublic;
	}
	
	public void writeTo(OutputStream stream)
	throws IOException {
		super.writeTo(stream);
		SshMpint.writeBigIntegerTo(clientPublic, stream);
	}
	
	public String toString() {
		return label+clientPublic;
	}
}
