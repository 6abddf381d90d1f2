package com.android.dazhihui.network.packet;

import java.util.List;

/**
 * BatchRequest whose sub-packets are read as a list of items; NetworkManager sends nothing when
 * the list is empty.
 */
public class ListRequest extends BatchRequest {
	public List<RequestPacket2> items = packets;
}
