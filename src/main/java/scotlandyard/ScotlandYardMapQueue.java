/*
 * Wraps an insertion-ordered map and synchronizes every method on the instance, so calls from
 * several threads run one at a time.
 */
package scotlandyard;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A MapQueue that is safe across threads.
 */
public class ScotlandYardMapQueue<K,V> implements MapQueue<K,V> {
  private Map<K,V> entries = new LinkedHashMap<K,V>();

  public synchronized void put(K key, V value) {
    entries.put(key, value);
  }

  public synchronized V get(K key) {
    return entries.get(key);
  }

  public synchronized V remove(K key) {
    return entries.remove(key);
  }
}
