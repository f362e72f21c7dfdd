/*
 * A HashMap layered over a parent map: lookups that miss here fall back to the parent, while
 * writes stay local.
 */
package step.exploring.dfs;

import java.util.HashMap;
import java.util.Map;

public class TransparentHashMap<Key, Value> extends HashMap<Key, Value>{
    private Map<Key, Value> parentHashMap;

    public TransparentHashMap(HashMap<Key, Value> parent) {
        parentHashMap = parent;
    }

    @Override
    public Value get(Object key) {
        // A key mapped to null locally counts as a miss and falls through to the parent. Only get
        // is layered; containsKey and size see local entries only.
        Value v = super.get(key);
        if(v!= null) {
            return v;
        }

        if (parentHashMap == null) {
            return null;
        } else {
            return parentHashMap.get(key);
        }
    }
}
