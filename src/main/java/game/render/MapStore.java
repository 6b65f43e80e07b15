/*
 * Holds six separate Long-to-Long maps, exposed both as public fields and through getter/setter
 * pairs. Setters store a fresh empty HashMap in place of null, so a map set through them is never
 * null. clearAll and resetAll both leave every map empty, but differ in whether references handed
 * out earlier see the change.
 */
package game.render;

import java.util.HashMap;
import java.util.Map;

public final class MapStore {
    // 메인 저장소 (6개)
    public Map<Long, Long> primaryMap;
    public Map<Long, Long> secondaryMap;
    public Map<Long, Long> tertiaryMap;
    public Map<Long, Long> quaternaryMap;
    public Map<Long, Long> quinaryMap;
    public Map<Long, Long> senaryMap;
    
    public MapStore() {
        this.primaryMap = new HashMap<>();
        this.secondaryMap = new HashMap<>();
        this.tertiaryMap = new HashMap<>();
        this.quaternaryMap = new HashMap<>();
        this.quinaryMap = new HashMap<>();
        this.senaryMap = new HashMap<>();
    }
    
    // Getters/Setters
    public final Map<Long, Long> getPrimaryMap() {
        return this.primaryMap;
    }
    
    /**
     * A non-null map is stored as given, not copied, so the caller's later changes show up here.
     */
    public final void setPrimaryMap(Map<Long, Long> map) {
        this.primaryMap = map != null ? map : new HashMap<>();
    }
    
    public final Map<Long, Long> getSecondaryMap() {
        return this.secondaryMap;
    }
    
    public final void setSecondaryMap(Map<Long, Long> map) {
        this.secondaryMap = map != null ? map : new HashMap<>();
    }
    
    public final Map<Long, Long> getTertiaryMap() {
        return this.tertiaryMap;
    }
    
    public final void setTertiaryMap(Map<Long, Long> map) {
        this.tertiaryMap = map != null ? map : new HashMap<>();
    }
    
    public final Map<Long, Long> getQuaternaryMap() {
        return this.quaternaryMap;
    }
    
    public final void setQuaternaryMap(Map<Long, Long> map) {
        this.quaternaryMap = map != null ? map : new HashMap<>();
    }
    
    public final Map<Long, Long> getQuinaryMap() {
        return this.quinaryMap;
    }
    
    public final void setQuinaryMap(Map<Long, Long> map) {
        this.quinaryMap = map != null ? map : new HashMap<>();
    }
    
    public final Map<Long, Long> getSenaryMap() {
        return this.senaryMap;
    }
    
    public final void setSenaryMap(Map<Long, Long> map) {
        this.senaryMap = map != null ? map : new HashMap<>();
    }
    
    // ========== 맵 관리 메서드 ==========
    
    public final void clearAll() {
        // Empties the current instances in place, so anyone holding a map from a getter also sees
        // it empty afterwards.
        this.primaryMap.clear();
        this.secondaryMap.clear();
        this.tertiaryMap.clear();
        this.quaternaryMap.clear();
        this.quinaryMap.clear();
        this.senaryMap.clear();
    }
    
    /**
     * Swaps in new instances; maps handed out earlier keep their entries and are no longer linked
     * to this store.
     */
    public final void resetAll() {
        this.primaryMap = new HashMap<>();
        this.secondaryMap = new HashMap<>();
        this.tertiaryMap = new HashMap<>();
        this.quaternaryMap = new HashMap<>();
        this.quinaryMap = new HashMap<>();
        this.senaryMap = new HashMap<>();
    }
}
