package com.android.dazhihui.ui.delegate.model;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One trade message, request or reply. Text form: records separated by RECORD_SEP; the first record
 * is the header (function number under "21000", reply error text under "21009", row total under
 * "1289"), every further record is one row. A record is its fields, each written as
 * FIELD_SEP key=value, closed by FIELD_SEP. A reply without "21009" is a success.
 */
public class TradeResult
{
  public static final char FIELD_SEP = '\u0001';
  public static final char RECORD_SEP = '\u0003';
  public static final String KEY_FUNCTION = "21000";
  public static final String KEY_ERROR = "21009";

  private final Map<String, String> header = new LinkedHashMap<String, String>();
  /** The rows (records after the header), null when the message has none. */
  public Hashtable<String, String>[] rows;
  private Hashtable<String, String> currentRow;

  public TradeResult()
  {
  }

  public TradeResult(String functionId)
  {
    this.header.put(KEY_FUNCTION, functionId == null ? "" : functionId);
  }

  public final String getFunctionId()
  {
    return this.header.get(KEY_FUNCTION);
  }

  /** Sets a field of the open row (between beginRow and endRow), else of the header. */
  public final TradeResult put(String key, String value)
  {
    (this.currentRow != null ? this.currentRow : this.header).put(key, value == null ? "" : value);
    return this;
  }

  public final TradeResult put(String key, int value)
  {
    return put(key, String.valueOf(value));
  }

  /** Starts a request carrying count rows. */
  public final TradeResult beginRows(int count)
  {
    this.rows = null;
    return this;
  }

  public final TradeResult beginRow(int index)
  {
    this.currentRow = new Hashtable<String, String>();
    return this;
  }

  public final TradeResult putRowValue(String key, String value)
  {
    if (this.currentRow == null)
      beginRow(getRowCount());
    this.currentRow.put(key, value == null ? "" : value);
    return this;
  }

  public final TradeResult endRow(int index)
  {
    if (this.currentRow != null)
      addRow(this.currentRow);
    this.currentRow = null;
    return this;
  }

  public final TradeResult endRows(int count)
  {
    if (this.currentRow != null)
      endRow(getRowCount());
    return this;
  }

  @SuppressWarnings("unchecked")
  private void addRow(Hashtable<String, String> row)
  {
    int count = getRowCount();
    Hashtable<String, String>[] grown = new Hashtable[count + 1];
    if (count > 0)
      System.arraycopy(this.rows, 0, grown, 0, count);
    grown[count] = row;
    this.rows = grown;
  }

  public final boolean isSuccess()
  {
    String error = this.header.get(KEY_ERROR);
    return error == null || error.length() == 0;
  }

  /** Header field, or null when the message lacks it. */
  public final String getString(String key)
  {
    return this.header.get(key);
  }

  /** Field of row (0-based), or null when the row or field is missing. */
  public final String getString(int row, String key)
  {
    Hashtable<String, String> fields = getRow(row);
    return fields == null ? null : fields.get(key);
  }

  /** Field of row, or defaultValue when the row or field is missing. */
  public final String getString(int row, String key, String defaultValue)
  {
    String value = getString(row, key);
    return value == null ? defaultValue : value;
  }

  /** Header field as a number, -1 when missing or not a number. */
  public final int getInt(String key)
  {
    return toInt(getString(key));
  }

  public final int getInt(int row, String key)
  {
    return toInt(getString(row, key));
  }

  private static int toInt(String value)
  {
    if (value == null)
      return -1;
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      return -1;
    }
  }

  /** The fields of one row, or null when there is no such row. */
  public final Hashtable<String, String> getRow(int row)
  {
    return row < 0 || row >= getRowCount() ? null : this.rows[row];
  }

  public final int getRowCount()
  {
    return this.rows == null ? 0 : this.rows.length;
  }

  /** The message in its wire form (see DataFormatter.format). */
  public final byte[] build()
  {
    return DataFormatter.format(toString());
  }

  @Override
  public String toString()
  {
    StringBuilder text = new StringBuilder();
    appendRecord(text, this.header);
    for (int i = 0; i < getRowCount(); i++)
    {
      text.append(RECORD_SEP);
      appendRecord(text, this.rows[i]);
    }
    return text.toString();
  }

  private static void appendRecord(StringBuilder text, Map<String, String> record)
  {
    for (Map.Entry<String, String> field : record.entrySet())
      text.append(FIELD_SEP).append(field.getKey()).append('=').append(field.getValue());
    text.append(FIELD_SEP);
  }

  public static TradeResult parse(byte[] data)
  {
    return parse(DataFormatter.decodeString(data));
  }

  public static TradeResult parse(String text)
  {
    TradeResult result = new TradeResult();
    if (text == null)
      return result;
    int start = 0;
    boolean first = true;
    while (start <= text.length())
    {
      int end = text.indexOf(RECORD_SEP, start);
      if (end == -1)
        end = text.length();
      if (first)
        parseRecord(text.substring(start, end), result.header);
      else
      {
        Hashtable<String, String> row = new Hashtable<String, String>();
        parseRecord(text.substring(start, end), row);
        result.addRow(row);
      }
      first = false;
      start = end + 1;
    }
    return result;
  }

  private static void parseRecord(String text, Map<String, String> record)
  {
    for (String field : text.split(String.valueOf(FIELD_SEP)))
    {
      int eq = field.indexOf('=');
      if (eq > 0)
        record.put(field.substring(0, eq), field.substring(eq + 1));
    }
  }
}
