package cn.dradaria.cloud.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A map  warranting that neither the firstKey nor the secondKey is repeated.
 *
 * @param <FirstKey>
 * @param <SecondKey>
 * @param <Value>
 */
public final class DoubleKeyMap<FirstKey, SecondKey, Value> {

    /**
     * Both maps hold the same Entry object for a pair, so either key reaches the other key and the
     * value. put and clear always change the two maps together.
     */
    private final HashMap<FirstKey, Entry<FirstKey, SecondKey, Value>> mFirstKMap = new HashMap<FirstKey, Entry<FirstKey, SecondKey, Value>>();
    private final HashMap<SecondKey, Entry<FirstKey, SecondKey, Value>> mSecondKMap = new HashMap<SecondKey, Entry<FirstKey, SecondKey, Value>>();

    private static class Entry<FirstKey, SecondKey, Value> {
        public final FirstKey firstKey;
        public final SecondKey secondKey;
        public final Value value;

        public Entry(FirstKey firstKey, SecondKey secondKey, Value value) {
            this.firstKey = firstKey;
            this.secondKey = secondKey;
            this.value = value;
        }
    }

    /**
     * Delete all elements from map.
     */
    public void clear() {
        mFirstKMap.clear();
        mSecondKMap.clear();
    }

    /**
     * Get firstKey by secondKey.
     *
     * @param secondKey
     * @return firstKey mapped by secondKey
     */
    public FirstKey getFirstKey(SecondKey secondKey) {
        Entry<FirstKey, SecondKey, Value> entry = mSecondKMap.get(secondKey);
        return entry != null ? entry.firstKey : null;
    }

    /**
     * Get secondKey by firstKey.
     *
     * @param firstKey
     * @return secondKey mapped by firstKey
     */
    public SecondKey getSecondKey(FirstKey firstKey) {
        Entry<FirstKey, SecondKey, Value> entry = mFirstKMap.get(firstKey);
        return entry != null ? entry.secondKey : null;
    }

    /**
     * Returns null when firstKey is absent. Since put rejects null values, a null result always
     * means absent.
     */
    public Value getValueByFirstKey(FirstKey firstKey) {
        Entry<FirstKey, SecondKey, Value> entry = mFirstKMap.get(firstKey);
        return entry != null ? entry.value : null;
    }

    public Value getValueBySecondKey(SecondKey secondKey) {
        Entry<FirstKey, SecondKey, Value> entry = mSecondKMap.get(secondKey);
        return entry != null ? entry.value : null;
    }

    /**
     * Put value to the map.
     *
     * @param firstKey
     * @param secondKey
     * @param value     can't be null.
     * @return warranted true
     * @throws NullPointerException     if any argument is null.
     * @throws IllegalArgumentException firstKey or secondKey already exists.
     */
    public boolean put(FirstKey firstKey, SecondKey secondKey,
                       Value value) {
        Objects.requireNonNull(firstKey);
        Objects.requireNonNull(secondKey);
        Objects.requireNonNull(value);

        // Both keys are checked before either map is written, so a rejected put leaves both maps
        // unchanged.
        if (mFirstKMap.containsKey(firstKey)
                || mSecondKMap.containsKey(secondKey)) {
            throw new IllegalArgumentException(
                    "firstKey or secondKey already exist");
        }

        Entry<FirstKey, SecondKey, Value> entry = new Entry<FirstKey, SecondKey, Value>(
                firstKey, secondKey, value);
        mFirstKMap.put(firstKey, entry);
        mSecondKMap.put(secondKey, entry);
        return true;
    }

    /**
     * Get all values.
     *
     * @return a collection of all values.
     */
    public Collection<Value> values() {
        // A HashSet keeps equal values only once, so the result can be smaller than size(), and
        // its order is unspecified.
        Collection<Value> values = new HashSet<Value>();
        Collection<Entry<FirstKey, SecondKey, Value>> valueEntries = mFirstKMap.values();
        for (Entry<FirstKey, SecondKey, Value> entry : valueEntries) {
            values.add(entry.value);
        }
        return values;
    }

    /**
     * Whether the map contains the firstKey.
     *
     * @param firstKey
     * @return true if firstKey exists
     */
    public boolean containsFirstKey(FirstKey firstKey) {
        return mFirstKMap.containsKey(firstKey);
    }

    /**
     * Whether the map contains the secondKey.
     *
     * @param secondKey
     * @return true if secondKey exists
     */
    public boolean containsSecondKey(SecondKey secondKey) {
        return mSecondKMap.containsKey(secondKey);
    }

    /**
     * The first keys in the map.
     *
     * @return a set of all keys.
     */
    public Set<FirstKey> firstKeySet() {
        // Returns the live key view of mFirstKMap, so later put or clear calls show through it.
        return mFirstKMap.keySet();
    }

    /**
     * The second keys in the map.
     *
     * @return a set of all keys.
     */
    public Set<SecondKey> secondKeySet() {
        return mSecondKMap.keySet();
    }

    /**
     * Map' size.
     *
     * @return the count of elements in the map.
     */
    public int size() {
        // mFirstKMap alone is enough because both maps always hold the same number of entries.
        return mFirstKMap.size();
    }

}
