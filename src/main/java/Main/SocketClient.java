/*
 * Exchanges framed, XOR-masked messages with a server over one socket on behalf of a GameCanvas.
 * connect opens the socket and its streams and starts a worker thread. The worker's run loop
 * rebuilds frames byte by byte and passes each message id, decoded table and raw payload to
 * owner.handleMessage. send builds and writes a frame on the caller's thread. A frame is a 2-byte
 * id and a 4-byte payload length masked with a fresh 5-byte key, then that key in clear, then the
 * masked payload.
 */
package Main;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import unnamed.ByteWriter;
import unnamed.TableCodec;

public final class SocketClient extends Thread
{

	private Thread worker = null;
	private GameCanvas owner = null;
	private byte mode = 1;
	private javax.microedition.io.SocketConnection socket = null;
	private java.io.InputStream input = null;
	private java.io.OutputStream output = null;

	private int bytesReceived = 0;
	private int bytesSent = 0;
	/**
	 * Both keys are static, so all instances share them; sendKey is regenerated on each send and
	 * recvKey on each received frame.
	 */
	private static byte sendKey[] = new byte[5];
	private static byte recvKey[] = new byte[5];
	// message id (short) + payload length (int) + xor key
	private static int headerSize = 6 + sendKey.length;
	private static int frameSize = headerSize;
	private ByteWriter outBuffer = new ByteWriter();

	private int payloadLength = 0;
	private int messageId = 0;

	boolean running = false;
	private static byte receivedPayload[] = null;

	public SocketClient(GameCanvas owner)
	{
		this.owner = owner;
	}

	final int connect(String host, int port)
	{
		int errCode = 0;
		mode = 1;
		String url = new StringBuffer().append("socket://").append(host).append(":").append(port).toString();
		// If the reader is already running, the call returns 0 without opening anything.
		if (running)
			return 0;
		try
		{
			socket = (SocketConnection)Connector.open(url);
			socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
		}
		catch (Exception e)
		{
			disconnect();
			// Code 1 means the open failed, and the stream step is skipped while socket is still
			// null; code 2 means opening the streams or starting the thread failed.
			errCode = 1;
		}
		try
		{
			if (socket != null)
			{
				input = socket.openInputStream();
				output = socket.openOutputStream();
				start();
			}
		}
		catch (Exception e)
		{
			disconnect();
			errCode = 2;
		}
		return errCode;
	}

	public final void disconnect()
	{
		try
		{
			// running is cleared before closing, so the read error that the close causes in run
			// ends the loop without calling onDisconnected.
			running = false;
			if (input != null)
				input.close();
			if (output != null)
				output.close();
			if (socket != null)
				socket.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Overrides Thread.start, so the loop runs on a new Thread wrapping this object.
	 */
	public final void start()
	{
		try
		{
			running = true;
			worker = new Thread(this);
			worker.start();
		}
		catch (Exception e)
		{
			new StringBuffer().append("conn.start: ").append(e).toString();
		}
	}

	public final void run()
	{
		switch (mode)
		{
			default:
				break;

			case 1:

				while (running)
					try
					{
						if (input != null)
						{
							int b = 0;
							int stage = 0;
							int keyIndex = 0;
							byte frameHeader[] = new byte[frameSize - recvKey.length];
							ByteWriter payload = new ByteWriter();
							// stages 0-5: header bytes, 6: key, 7: payload, 8: message done
							do
							{
								if (b == -1)
									throw new java.io.IOException("closed by the server"); // end of stream: the socket dropped
								if ((b = input.read()) != -1)
								{
									switch (stage)
									{
										case 0:
											frameHeader[stage] = (byte)b;
											stage++;
											break;

										case 1:
											frameHeader[stage] = (byte)b;
											stage++;
											break;

										case 2:
											frameHeader[stage] = (byte)b;
											stage++;
											break;

										case 3:
											frameHeader[stage] = (byte)b;
											stage++;
											break;

										case 4:
											frameHeader[stage] = (byte)b;
											stage++;
											break;

										case 5:
											frameHeader[stage] = (byte)b;
											payload.reset();
											stage++;
											keyIndex = 0;
											if (recvKey.length == 0)
												stage++;
											break;

										case 6:
											if (recvKey.length > 0)
												recvKey[keyIndex++] = (byte)(0xff & b);
											// Once all key bytes are in, the header is unmasked
											// and parsed; a zero length delivers an empty table at
											// once and ends the frame with no payload stage.
											if (keyIndex >= recvKey.length)
											{
												unnamed.PackReader.xorBytes(frameHeader, 0, frameSize - recvKey.length, recvKey);
												messageId = unnamed.PackReader.readShort(frameHeader, 0);
												payloadLength = unnamed.PackReader.readInt(frameHeader, 2);
												stage++;
												if (payloadLength == 0)
												{
													bytesReceived += frameSize;
													owner.handleMessage(
														messageId,
														new Hashtable(),
														new byte[0]
													);
													stage = 8;
												}
											}
											break;

										case 7:
											payload.writeByte((byte)(0xff & b));
											// Payload bytes are gathered until payloadLength is
											// reached; for example length 20 ends the frame on its
											// 20th byte and adds 31 to bytesReceived.
											if (payload.getSize() >= payloadLength)
											{
												bytesReceived += payloadLength + frameSize;
												receivedPayload = payload.toByteArray(true);
												unnamed.PackReader.xorBytes(
													receivedPayload,
													0,
													payloadLength,
													recvKey
												);
												new StringBuffer().append("<<< ").append(messageId).toString();
												owner.handleMessage(
													messageId,
													TableCodec.decode(receivedPayload, 0),
													receivedPayload
												);
												stage = 8;
											}
											break;
									}
								}
							}
							while (stage != 8);
						}
						// After each complete frame the loop waits 100 ms before reading the next
						// one.
						sleep(100L);
					}
					catch (Exception e)
					{
						// An error while running, including end of stream, closes the connection
						// and notifies the owner, and then the loop exits.
						if (running)
						{
							disconnect();
							owner.onDisconnected();
						}
						break;
					}
				break;
		}
	}

	/**
	 * synchronized keeps two frames from sharing outBuffer and sendKey at the same time.
	 */
	public final synchronized void send(int messageType, Hashtable r)
	{
		outBuffer.reset();
		// Reserves 11 zero bytes for the header so the encoded table follows it directly; for
		// example a table that encodes to 20 bytes gives a 31-byte packet with length field 20.
		for (int i = 0; i < frameSize; i++)
			outBuffer.writeZeroByte();

		TableCodec.encode(r, outBuffer);

		byte packet[] = outBuffer.toByteArray(true);
		int payloadSize = outBuffer.getSize() - frameSize;
		try
		{
			unnamed.PackReader.writeShort(packet, 0, messageType);
			unnamed.PackReader.writeInt(packet, 2, payloadSize);

			// The key is written in clear at bytes 6 to 10 and then masks the 6 header bytes and
			// the payload.
			for (int i = 0; i < sendKey.length; i++)
			{
				sendKey[i] = (byte)GameCanvas.random(255);
				packet[i + 6] = sendKey[i];
			}

			unnamed.PackReader.xorBytes(packet, 0, frameSize - sendKey.length, sendKey);
			unnamed.PackReader.xorBytes(packet, frameSize, payloadSize, sendKey);
		}
		catch (Exception e)
		{
			if (running)
			{
				disconnect();
				owner.onDisconnected();
			}
		}
		switch (mode)
		{
			case 1:
				try
				{
					output.write(
						packet,
						0,
						payloadSize + frameSize
					);
					output.flush();
					bytesSent += payloadSize + frameSize;
				}
				catch (Exception e)
				{
					if (running)
					{
						disconnect();
						owner.onDisconnected();
					}
				}
				break;
		}
	}
}
