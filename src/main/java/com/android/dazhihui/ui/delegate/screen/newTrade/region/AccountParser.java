/*
 * Turns one sectioned text block into a RegionList of zones, each zone holding its branches. The
 * text is cut at three markers: "[YYB]" up to "[ZONE]" gives the branch count, "[ZONE]" up to
 * "[1]" gives the zone count and the ZCODEn, ZNAME and ZYYB entries, and everything from "[1]" on
 * holds numbered branch sections with yyb_code and yyb_name. Zones are built first, so each branch
 * can then be hung on a zone through RegionList.findZone with the branch code. Null or empty input
 * returns null.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.region;

import com.android.dazhihui.util.NumberUtils;
import android.text.TextUtils;

import com.android.dazhihui.util.NumberUtils2;

import java.util.ArrayList;

/**
 *
 * 解析营业部数据
 */
public final class AccountParser {
	public static RegionList parse(String str) {
		RegionList result = null;
		if (!TextUtils.isEmpty(str)) {
			int i = str.indexOf("[YYB]");
			int j = str.indexOf("[ZONE]");
			int k = str.indexOf("[1]");
			// Adding 5 skips the marker "[YYB]" itself; the text after the first '=' of this
			// header becomes branchCount.
			String header = str.substring(i + 5, j).trim();
			result = new RegionList();
			result.branchCount = NumberUtils.parseInt(header.split("=")[1].trim());
			// Adding 6 skips "[ZONE]"; the zone block ends where the first branch section "[1]"
			// starts.
			String zone = str.substring(j + 6, k);
			// Everything before the first "ZCODE" is the zone header, and the value after its
			// first '=' is the zone count.
			String zoneHeader = zone.substring(0,zone.indexOf("ZCODE"));
			result.zoneCount = NumberUtils.parseInt(zoneHeader.split("=")[1].trim());
			zone = zone.substring(zone.indexOf("ZCODE"), zone.length());
			result.zones = new ArrayList<>();
			// Zone n is the slice from "ZCODEn" up to "ZCODE(n+1)", or up to the end of the block
			// for the last zone. With zoneCount 2, zone 1 ends at "ZCODE2" and zone 2 runs to the
			// end.
			for (int l = 1; l <= result.zoneCount; l++) {
				String oneCode = "ZCODE" + l;
				int k2 = zone.indexOf("ZCODE" + (l + 1));
				if (l == result.zoneCount) {
					k2 = zone.length();
				}
				String oneZone = zone.substring(zone.indexOf(oneCode), k2).trim();
				int a1 = oneZone.indexOf("ZCODE");
				int a2 = oneZone.indexOf("ZNAME");
				String z1,z2;
				// ZCODE and ZNAME may come in either order: the first one ends where the second
				// begins, and the second ends at "ZYYB", so ZYYB has to follow both.
				if(a1 < a2){
					z1 = oneZone.substring(a1,a2);
					z2 = oneZone.substring(a2,oneZone.indexOf("ZYYB"));
				}else{
					z2 = oneZone.substring(a2,a1);
					z1 = oneZone.substring(a1,oneZone.indexOf("ZYYB"));
				}
				// The ZYYB value is a comma-separated list kept in codes; when nothing follows
				// '=', codes stays unset.
				String bs = oneZone.substring(oneZone.indexOf("ZYYB"),oneZone.length());
				ZoneInfo one = new ZoneInfo();
				one.code = z1.split("=")[1].trim();
				one.name = z2.split("=")[1].trim();
				String[] tmp = bs.split("=");
				if(tmp.length > 1){
					one.codes = tmp[1].trim().split(",");
				}
				result.zones.add(one);
			}

			String yyb = str.substring(k, str.length());
			// Branch sections are "[1]", "[2]" and so on; section n runs from just past its marker
			// to "[n+1]", or to the end of the text for the last one.
			for (int l = 1; l <= result.branchCount; l++) {
				String name_s = "[" + l + "]";
				int k2 = yyb.indexOf("[" + (l + 1) + "]");
				if (l == result.branchCount) {
					k2 = yyb.length();
				}
				int a1 = yyb.indexOf(name_s);
				String oneZone = yyb.substring(a1+name_s.length(), k2).trim();
				int b1 = oneZone.indexOf("yyb_code");
				int b2 = oneZone.indexOf("yyb_name");
				String c1,c2;
				// As with zones, yyb_code and yyb_name may come in either order, and the later key
				// runs to the end of the section.
				if(b1<b2){
					c1 = oneZone.substring(b1,b2);
					c2 = oneZone.substring(b2,oneZone.length());
				}else{
					c2 = oneZone.substring(b2,b1);
					c1 = oneZone.substring(b1,oneZone.length());
				}
				BranchInfo one = new BranchInfo();
				String[] tmp1 = c1.split("=");
				String[] tmp2 = c2.split("=");
				// A key with no value after '=' yields an empty string rather than an unset field.
				if(tmp1.length > 1){
					one.code = tmp1[1].trim();
				}else{
					one.code = "";
				}
				if(tmp2.length > 1){
					one.name = tmp2[1].trim();
				}else{
					one.name = "";
				}
				// A branch goes into the zone that findZone returns for its code, and the zone's
				// branch list is created on first use. A branch with no matching zone is not added
				// anywhere.
				ZoneInfo branchParent = result.findZone(one.code);
				if (branchParent != null) {
					if (branchParent.branches == null) {
						branchParent.branches = new ArrayList<>();
					}
					branchParent.branches.add(one);
				}

			}
		}

		return result;
	}
}
