package scotlandyard;

/**
 * A map whose entries are kept in the order they were put.
 */
public interface MapQueue<K,V> {

  /**
   * ScotlandYard keys its entries by game id, with one pending turn token for each game.
   */
  public void put(K key, V value);

  public V get(K key);

  public V remove(K key);
}
