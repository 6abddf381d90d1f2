/*
 * Turns a cff reply into a QuotePacket whose extras hold one field-to-value map per row, pairing
 * values with fields by position.
 */
package com.drateto.quote.service;

import com.drateto.quote.model.QuotePacket;

import java.util.ArrayList;
import java.util.HashMap;

/** cff replies: rows split by '\n', values by ',' in the order of the requested fields. */
public class CffService {
    public QuotePacket parseCff(String body, String[] fields) {
        QuotePacket packet = new QuotePacket();
        packet.extras = new ArrayList<HashMap<String, String>>();
        // A null body or null fields still yields a non-null, empty extras list.
        if (body == null || fields == null) {
            return packet;
        }
        for (String row : body.split("\n")) {
            String[] v = row.split(",");
            HashMap<String, String> values = new HashMap<String, String>();
            // Values beyond the field count are dropped; for example, fields {code,name} and row
            // "IF,x,y" give {code=IF,name=x}.
            for (int i = 0; i < v.length && i < fields.length; i++) {
                values.put(fields[i], v[i]);
            }
            if (!values.isEmpty()) {
                packet.extras.add(values);
            }
        }
        return packet;
    }
}
