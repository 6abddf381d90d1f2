/*
 * Batch request that holds a list of RequestPacket2 payloads, wraps them in extra packets chosen
 * by send type, server mode and heartbeat state, and encodes the result into one byte frame
 * sequence in toBytes. pendingCount and totalCount track the replies still expected. Every
 * packet-setting method resets both to the list size, and each send call decrements pendingCount
 * and numbers the ResponsePacket it carries. Encoding clears the packet list unless keepPackets is
 * set.
 */
package com.android.dazhihui.network.packet;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.Dazhihui.Holder;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.util.Functions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BatchRequest extends BaseRequest {

	/**
	 * Byte written before the first frame and between consecutive frames, but not after the last.
	 */
	protected byte frameMarker = (byte) (123/* '{' */);
	/** 包发送类型，需要设置 */
	protected int mode2 = SendType.TYPE_TRADE;
	/** 包序列，需要设置 */
	public List<RequestPacket2> packets = new ArrayList<RequestPacket2>();

	/**
	 * Replies still expected; release lowers it, and hasPending turns false once it reaches zero.
	 */
	protected int pendingCount = 0;
	/**
	 * Packet count when the list was last set; used together with pendingCount to index responses.
	 */
	protected int totalCount = 0;

	/* 为true时请求纳入发送中队列管理 */
	public boolean tracked = true;

	/* 该项为true时，编码后不清除数据包缓存 */
	public boolean keepPackets = false;

	public String label = "";

	@Override
	public final void release() {
		// One call per reply passed through send.
		pendingCount--;
	}

	public BatchRequest() {
	}

	public BatchRequest(RequestPacket2 packet) {
		packets.add(packet);
		pendingCount = packets.size();
		totalCount = pendingCount;
	}

	public BatchRequest(RequestPacket2 packet, int sendType) {
		packets.add(packet);
		mode2 = sendType;
		pendingCount = packets.size();
		totalCount = pendingCount;
	}

	/**
	 * A null array leaves the list empty and both counters at 0.
	 */
	public BatchRequest(RequestPacket2[] packets) {
		appendPackets(packets);
	}

	public final void addPacket(RequestPacket2 packet) {
		// Adding a packet resets pendingCount to the full size, discarding the count of replies
		// already received.
		packets.add(packet);
		pendingCount = packets.size();
		totalCount = pendingCount;
	}

	public final void setPackets(RequestPacket2[] packets) {
		// Closes the old packets' streams before replacing them.
		clearPackets();
		appendPackets(packets);
	}

	public final void setSinglePacket(RequestPacket2 packet) {
		clearPackets();
		packets.add(packet);
		pendingCount = packets.size();
		totalCount = pendingCount;
	}

	public final void setPacketList(List<RequestPacket2> packels) {
		clearPackets();
		for (RequestPacket2 p : packels) {
			packets.add(p);
		}
		pendingCount = packets.size();
		totalCount = pendingCount;
	}

	private void appendPackets(RequestPacket2[] packts) {
		if (packts != null) {
			for (RequestPacket2 p : packts) {
				packets.add(p);
			}
		}
		pendingCount = packets.size();
		totalCount = pendingCount;
	}

	public final void resetCounters() {
		pendingCount = packets.size();
		totalCount = pendingCount;
	}

	public final void setSendType(int type) {
		mode2 = type;
	}

	/** 用于设置帧头部的标识符 */
	public final void setFrameMarker(byte marker) {
		// Without a listener the marker is forced to 0, so setListener must be called first for
		// the given marker to take effect.
		if (listener == null) {
			frameMarker = 0;
		} else {
			frameMarker = marker;
		}
	}

	public final byte getFrameMarker() {
		return frameMarker;
	}

	public byte[] toBytes() {
		for (RequestPacket2 pac : packets) {
			new StringBuilder().append(pac.type).append(" ").append(pac.name);
			Functions.logError();
		}

		int offset = 0;
		final RequestPacket2[] fullPackets;
		// RAW and PLAIN batches are sent unchanged.
		if (mode2 == BatchRequest.SendType.TYPE_RAW || mode2 == BatchRequest.SendType.TYPE_PLAIN) {
			fullPackets = new RequestPacket2[packets.size()];
			for (int i = 0; i < packets.size(); ++i) {
				fullPackets[i] = packets.get(i);
			}
		} else if ((NetworkManager.getInstance().mainHeartbeatSeq == 0 && getMode() == Mode.MODE_PRIMARY)
				|| (NetworkManager.getInstance().subHeartbeatSeq == 0 && getMode() == Mode.MODE_SECONDARY)) {
			// With no heartbeat sequence yet for the request's server, TRADE batches get 2946
			// (carrying clientData) and 2963 appended, and other types go unchanged; MODE_DEFAULT
			// never takes this branch.
			if (mode2 == BatchRequest.SendType.TYPE_TRADE) {
				fullPackets = new RequestPacket2[packets.size() + 2];
				offset = 0;
				for (int i = 0; i < packets.size(); ++i) {
					fullPackets[offset++] = packets.get(i);
				}
				fullPackets[offset] = new RequestPacket2(2946);
				fullPackets[offset].writeData(AppState.getInstance().clientData);
				offset += 1;
				fullPackets[offset] = new RequestPacket2(2963);
				offset += 1;
			} else {
				fullPackets = new RequestPacket2[packets.size()];
				for (int i = 0; i < packets.size(); ++i) {
					fullPackets[i] = packets.get(i);
				}
			}
		} else {
			// Example: two TRADE packets with neither Holder flag set give a total of 5, in order
			// 2925, the two packets, 2946, 2963.
			if (mode2 == BatchRequest.SendType.TYPE_TRADE) {
				int total = packets.size() + 3;
				// Each enabled Holder flag adds one slot, filled after 2963 in the order quote,
				// then extra.
				if (Holder.getInstance().attachQuotePacket) {
					total++;
				}
				if (Holder.getInstance().attachExtraPacket) {
					total++;
				}
				fullPackets = new RequestPacket2[total];

				fullPackets[offset] = new RequestPacket2(2925);
				// The leading heartbeat packet carries the secondary sequence for MODE_SECONDARY
				// and the main sequence for any other mode.
				if (getMode() == Mode.MODE_SECONDARY) {
					fullPackets[offset].write(NetworkManager.getInstance().subHeartbeatSeq);
				} else {
					fullPackets[offset].write(NetworkManager.getInstance().mainHeartbeatSeq);
				}
				offset += 1;

				for (int i = 0; i < packets.size(); ++i) {
					fullPackets[offset] = packets.get(i);
					offset += 1;
				}

				fullPackets[offset] = new RequestPacket2(2946);
				fullPackets[offset].writeData(AppState.getInstance().clientData);
				offset += 1;

				fullPackets[offset] = new RequestPacket2(2963);
				offset += 1;

				if (Holder.getInstance().attachQuotePacket) {
					fullPackets[offset] = new RequestPacket2(2602);
					fullPackets[offset].write("SH600859");
					fullPackets[offset].writeShort(0);
					fullPackets[offset].writeShort(Holder.getInstance().quoteFrom);
					fullPackets[offset].writeShort(Holder.getInstance().quoteSize);
					offset += 1;
				}

				if (Holder.getInstance().attachExtraPacket) {
					fullPackets[offset] = new RequestPacket2(2948);
					fullPackets[offset].write(2);
					fullPackets[offset].write(Holder.getInstance().extraValue);
				}
			} else {
				// Non-TRADE types get only the leading heartbeat and the trailing 2963, so 3
				// packets become 5.
				fullPackets = new RequestPacket2[packets.size() + 2];

				fullPackets[offset] = new RequestPacket2(2925);
				if (getMode() == Mode.MODE_SECONDARY) {
					fullPackets[offset].write(NetworkManager.getInstance().subHeartbeatSeq);
				} else {
					fullPackets[offset].write(NetworkManager.getInstance().mainHeartbeatSeq);
				}
				offset += 1;

				for (int i = 0; i < packets.size(); ++i) {
					fullPackets[offset] = packets.get(i);
					offset += 1;
				}

				fullPackets[offset] = new RequestPacket2(2963);
				offset += 1;
			}
		}
		return encodeFrames(fullPackets);
	}

	/**
	 * Each frame is the marker, the type as two little-endian bytes, a flag byte, a zero byte, the
	 * payload length as two little-endian bytes, then the payload.
	 */
	private byte[] encodeFrames(RequestPacket2[] packets) {
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int i;
		try {
			// When set, each flag byte is raised by 64: 2 becomes 66, 16 becomes 80 and 0 becomes
			// 64.
			final boolean isDefault = Holder.getInstance().encryptEnabled;

			stream.write(frameMarker);
			for (i = 0; i < packets.length; i++) {
				stream.write(packets[i].type & 255);
				stream.write((packets[i].type >>> 8) & 255);
				if (packets[i].type == 2942 || packets[i].type == 2944 || packets[i].type == 2933 || packets[i].type == 2951) {
					if (isDefault) {
						stream.write(66 & 255);
					} else {
						stream.write(2 & 255);
					}
				} else if (packets[i].type == 3000) {
					byte[] data = packets[i].byteStream.toByteArray();
					// Reads payload bytes 1 and 2 as an unsigned little-endian value, and only
					// 3000 selects the 16/80 flag; a payload shorter than 3 bytes throws, and the
					// catch returns null.
					int cmd = (data[2] < 0 ? data[2] + 256 : data[2]) << 16
							| (data[1] < 0 ? data[1] + 256 : data[1]) << 8;
					if (cmd >>> 8 == 3000) {
						if (isDefault) {
							stream.write(80 & 255);// 密文
						} else {
							stream.write(16 & 255);// 明文
						}
					} else {
						if (isDefault) {
							stream.write(64 & 255);// 密文
						} else {
							stream.write(0 & 255); // 明文
						}
					}
				} else {
					if (isDefault) {
						stream.write(64 & 255);
					} else {
						stream.write(0 & 255);
					}
				}
				stream.write(0 & 255);
				// Only the low 16 bits of the payload length are written.
				stream.write(packets[i].byteStream.toByteArray().length & 255);
				stream.write((packets[i].byteStream.toByteArray().length >>> 8) & 255);
				stream.write(packets[i].byteStream.toByteArray());
				if (i < packets.length - 1) {
					stream.write(frameMarker);
				}
			}
			return stream.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				stream.close();
			} catch (IOException e1) {
			}
			// Clearing empties the list, so a second toBytes without keepPackets finds no caller
			// packets.
			if (!keepPackets) {
				clearPackets();
			}
		}
	}

	public final boolean hasPending() {
		return (pendingCount > 0);
	}

	public static final class SendType {
		/** 表示数据直接发送 */
		public static final int TYPE_RAW = 1;
		public static final int TYPE_LOGIN = 2;
		public static final int TYPE_TRADE = 3;
		public static final int TYPE_PLAIN = 4;
		private static final int[] TYPES = { TYPE_RAW, TYPE_LOGIN, TYPE_TRADE, TYPE_PLAIN };

		protected SendType() {
		}
	}

	@Override
	public final void send(Message msg) {
		release();

		Object obj = msg.obj;
		if (obj != null && obj instanceof ResponsePacket) {
			// Index of this reply within the batch: with totalCount 3, the first send drops
			// pendingCount to 2 and gives index 0, and the second gives 1.
			int offset = totalCount - pendingCount - 1;
			((ResponsePacket) obj).packetIndex = offset;
		}

		handler.sendMessage(msg);
	}

	@Override
	protected final void onFinished() {
		// Tracked requests stay registered; untracked ones stop network status notifications when
		// finished.
		if (!tracked) {
			NetworkManager.getInstance().removeNetStatusListener(this);
		}
	}

	public final void clearPackets() {
		// Null packets are skipped. An IOException on close leaves that packet's streams
		// un-nulled, and the list is emptied regardless.
		for (RequestPacket2 pkt : packets) {
			if (pkt != null) {
				try {
					if (pkt.dataStream != null) {
						pkt.dataStream.close();
					}
					if (pkt.byteStream != null) {
						pkt.byteStream.close();
					}
					pkt.dataStream = null;
					pkt.byteStream = null;
				} catch (IOException e) {
				}
			}
		}
		packets.clear();
	}

	public final Handler getHandler() {
		return handler;
	}

}
