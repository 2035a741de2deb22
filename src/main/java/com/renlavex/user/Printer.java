// Stand-in for the network receipt printer driver: opens a socket to the printer's raw port and writes the lines as plain text.
package com.renlavex.user;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.List;

public class Printer {

	private static final int PORT = 9100;
	private String ip;
	private Socket socket;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void connect() throws IOException {
		socket = new Socket(ip, PORT);
	}

	public void print(List<String> lines, String time, String remark) throws IOException {
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "GBK");
		for (String line : lines) {
			out.write(line + "\n");
		}
		out.write(time + "\n");
		out.write(remark + "\n\n\n");
		out.flush();
		socket.close();
	}
}
