/*
 * Reads and writes a key=value text file in UTF-8 while keeping its original lines, comments and
 * order, and exposes the keys as a Map of strings. load turns every line into an entry kept in a
 * line list and indexes those carrying a key. put and remove change the indexed entries and set a
 * dirty flag; save writes only when the flag is set, first every kept line in order, then keys
 * that have no line. Values are unescaped with Java escape rules on read and escaped again when a
 * line is rebuilt.
 */
package com.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utf8Property implements Map<String, String> {
	private static final Logger logger = LoggerFactory.getLogger(Utf8Property.class);
	/**
	 * One file line or one added key; line caches the text to write, and setKey and setValue clear
	 * it, so an untouched loaded entry writes its original text back verbatim.
	 */
	private static class PropertyEntry {
		private String value;
		private String escapedValue;
		private String key;
		private String line;

		public PropertyEntry(String key, String value) {
			this.setKey(key);
			this.setValue(value);
		}

		public PropertyEntry(String line) {
			this.line = line;
			// Splits at the first = only, so a value may contain more = signs; the line is trimmed
			// but key and value are not, so "a = b" gives key "a " and value " b".
			String[] parts = line.trim().split("\\=", 2);
			// Blank lines and lines starting with # become keyless entries kept only to be written
			// back; any other line without = fails the check below.
			if (parts.length > 0 && parts[0].length() > 0 && parts[0].charAt(0) != '#') {
				Preconditions.checkArgument(parts.length == 2, "Bad property format " + line);
				this.key = parts[0];
				this.value = StringEscapeUtils.unescapeJava(parts[1]);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof PropertyEntry)) {
				return false;
			}
			PropertyEntry e = (PropertyEntry) obj;
			// Line text is compared too, so entries with the same key and value but different
			// original spacing are unequal.
			return Objects.equals(this.getKey(), e.getKey()) && Objects.equals(this.getValue(), e.getValue())
					&& Objects.equals(this.getLine(), e.getLine());
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.getKey(), this.getValue(), this.getLine());
		}

		/**
		 * Escaped lazily and cached until setValue resets it.
		 */
		public String getEscapedValue() {
			if (this.escapedValue == null) {
				this.escapedValue = StringEscapeUtils.escapeJava(this.value);
			}
			return this.escapedValue;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
			this.line = null;
		}

		public String getLine() {
			if (this.line == null) {
				this.line = this.getKey() + "=" + this.getEscapedValue();
			}
			return this.line;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
			this.escapedValue = null;
			this.line = null;
		}

		public void write(BufferedWriter outw) throws IOException {
			outw.write(this.getLine());
		}

		@Override
		public String toString() {
			return "PropertyEntry [key=" + key + ", value=" + value + "]";
		}

	}

	/**
	 * The index holds the same entry objects as the line list, so a value changed through the map
	 * is written at that entry's original position.
	 */
	private List<PropertyEntry> lines = Lists.newLinkedList();
	private Map<String, PropertyEntry> keys = Maps.newLinkedHashMap();
	private boolean changed;

	public Utf8Property() {

	}

	public Utf8Property(InputStream in) throws IOException {
		this.load(in);
	}

	public void load(InputStream in) throws IOException {
		BufferedReader inr = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

		List<PropertyEntry> newlines = Lists.newLinkedList();
		Map<String, PropertyEntry> newkeys = Maps.newLinkedHashMap();

		for (String line; (line = inr.readLine()) != null;) {
			PropertyEntry pentry = new PropertyEntry(line);
			newlines.add(pentry);
			if (pentry.getKey() != null) {
				// For a duplicate key the later line replaces the earlier in the index; both lines
				// stay and are written back, but only the later one is read or changed through the
				// map.
				newkeys.put(pentry.getKey(), pentry);
			}
		}
		// Swapped in only after the whole stream is read, so a malformed line aborts the load and
		// leaves the previous content in place.
		this.lines = newlines;
		this.keys = newkeys;
		this.changed = false;
	}

	public boolean isChanged() {
		return this.changed;
	}

	public void save(OutputStream out) throws IOException {
		// A freshly loaded or empty instance writes nothing, even to a new stream.
		if (!this.changed) {
			logger.debug("Saving properties unnecessary.");
			return;
		}

		BufferedWriter outw = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		// We keep those keys, which do not have an existing line
		Map<String, PropertyEntry> tempkeys = Maps.newLinkedHashMap(keys);

		for (PropertyEntry e : this.lines) {
			e.write(outw);
			tempkeys.remove(e.getKey());
			outw.newLine();
		}
		// The new keys (without lines)
		for (PropertyEntry e : tempkeys.values()) {
			e.write(outw);
			outw.newLine();
		}
		// Flushed but not closed; the caller owns the stream.
		outw.flush();

		this.changed = false;
	}

	public String getProperty(String key) {
		return this.get(key);
	}

	public String setProperty(String key, String value) {
		return this.put(key, value);
	}

	@Override
	public void clear() {
		this.keys.clear();
		this.lines.clear();
		this.changed = true;
	}

	@Override
	public boolean containsKey(Object key) {
		return this.keys.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		if (value instanceof String) {
			for (PropertyEntry prope : this.keys.values()) {
				if (value.equals(prope.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Set<Entry<String, String>> entrySet() {
		// A sorted snapshot copied into a new TreeMap, so it is ordered by key unlike keySet, and
		// changes to it do not reach this object.
		TreeMap<String, String> ret = Maps.newTreeMap();
		for (Entry<String, PropertyEntry> e : this.keys.entrySet()) {
			ret.put(e.getKey(), e.getValue().getValue());
		}
		return ret.entrySet();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Utf8Property)) {
			return false;
		}
		Utf8Property o = (Utf8Property) obj;

		// Compares the line lists too, so equal key-value content with different comments or
		// spacing is unequal.
		return this.lines.equals(o.lines) && this.keys.equals(o.keys);
	}

	@Override
	public int hashCode() {
		int val = 0;
		val += this.lines.hashCode();
		val += this.keys.hashCode() * 3;
		return val;
	}

	@Override
	public String get(Object key) {
		Preconditions.checkNotNull(key, "Key must not be null");
		PropertyEntry pentry = this.keys.get(key);
		if (pentry == null) {
			return null;
		}
		return pentry.getValue();
	}

	@Override
	public boolean isEmpty() {
		return this.keys.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return this.keys.keySet();
	}

	@Override
	public String put(String key, String value) {
		Preconditions.checkNotNull(key, "Key must not be null");
		// A new key gets an entry only in the index, never in the line list, so save appends it
		// after all file lines; its null starting value makes the first put count as a change.
		PropertyEntry prope = this.keys.computeIfAbsent(key, (propkey) -> new PropertyEntry(propkey, null));

		final String oldVal = prope.getValue();

		// Storing the value already present leaves the dirty flag untouched, so a later save can
		// still be skipped.
		if (!value.equals(oldVal)) {
			this.changed = true;
			prope.setValue(value);
		}
		return oldVal;
	}

	@Override
	public void putAll(Map<? extends String, ? extends String> map) {
		map.forEach(this::put);
	}

	@Override
	public String remove(Object key) {
		Preconditions.checkNotNull(key, "Key must not be null");
		PropertyEntry prope = this.keys.remove(key);

		String oldVal = null;
		if (prope != null) {
			this.changed = true;
			oldVal = prope.getValue();
			// Found by entry equality on key, value and line text, so the entry's own line is
			// removed.
			this.lines.remove(prope);
		}
		return oldVal;
	}

	@Override
	public int size() {
		return this.keys.size();
	}

	@Override
	public Collection<String> values() {
		// Collected into a set, so equal values collapse: a=1 and b=1 give one element, fewer than
		// size().
		HashSet<String> ret = Sets.newHashSet();
		for (Entry<String, PropertyEntry> e : this.keys.entrySet()) {
			ret.add(e.getValue().getValue());
		}
		return ret;
	}

	@Override
	public String toString() {
		return "Utf8Property" + this.keys.values().toString();
	}

}
