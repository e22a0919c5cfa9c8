package hu.lorvoria.j2se.zmp.playlist;

import hu.lorvoria.j2se.zmp.Song;

import java.util.Random;
import java.util.Vector;

/**
 * ZMP projekt - Playlist
 * Ez foleg a verziot kezeli es itt van benne a playlist
 */
public class Playlist {

    /** A playlist verzioja */
    private int version = 0;
    
    /** A playlist elemeinek vektora */
    private Vector<PlaylistItem> items = new Vector();
    
    /** Lejatszasi modok */
    private boolean random = false;
    private boolean repeat = false;
    
    /** Random modban az elozmenyek listaja */
    private Vector<PlaylistItem> randomHistory = new Vector();

    /** Az aktualis elem indexe az items-ben (NE ID) */
    private int currentIndex = 0;


    /**
     * A verziot novelo fuggveny
     */
    synchronized private void incrVersion() {
        // Bumped by every change to the item list and only then. Navigation, getSong and mode
        // switches leave it alone, so a caller holding an older number knows the list may have
        // changed since.
        this.version++;
    }
    
    
    /**
     * Visszater az aktualis verzioval
     * 
     * @return int
     */
    synchronized public int getVersion() {
        return this.version;
    }

    
    /**
     * Visszater egy uj (unique) id-val: a legnagyobb meglevo id + 1
     * 
     * @return int
     */
    synchronized private int createUniqueId() {
        // Starts at 0, so an empty list, or one with only non-positive ids, yields 1. Removing the
        // top item frees its id: with ids 1, 2, 3, removing 3 makes the next add get 3 again.
        int max = 0;
        for (PlaylistItem i : this.items) {
            int max_candidate = i.getId();
            if (max_candidate > max) {
                max = max_candidate;
            }
        }
        
        return max + 1;
    }
    

    /**
     * Lecsereli a playlist teljes tartalmat a megadott elemekre
     * 
     * @param itemArray
     */
    synchronized public void setAll(PlaylistItem[] itemArray) {
        // Incoming items keep their own ids; nothing here renumbers them or checks for duplicates.
        // A null array throws only in the loop, after the list has been emptied and the version
        // bumped.
        this.incrVersion();

        // Elkeszitjuk az uj listat
        this.currentIndex = 0;
        // History entries refer to the old items, so they go with them and the position restarts
        // at 0.
        this.randomHistory.clear();
        
        this.items.clear();
        for (PlaylistItem item : itemArray) {
            this.items.addElement(item);
        }
    }

    
    /**
     * Visszaadja az elemeket egy tombben
     * 
     * @return PlaylistItem[]
     */
    synchronized public PlaylistItem[] getAll() {
        // The zero-length array makes toArray allocate a new one of the right size. Reordering
        // that snapshot doesn't touch the playlist, though the items themselves are shared.
        return this.items.toArray(new PlaylistItem[0]);
    }
    
    
    /**
     * Mindent kitorlunk
     */
    synchronized public void clear() {
        this.incrVersion();
        
        // Elkeszitjuk az uj listat
        this.currentIndex = 0;
        this.randomHistory.clear();
        
        this.items.clear();
    }
    
    
    /**
     * Uj elemet ad a playlist vegere a megadott szammal
     * 
     * @param song
     */
    synchronized public void add(Song song) {
        this.incrVersion();

        // Ez a kitoltott elem
        PlaylistItem new_item = new PlaylistItem();
        new_item.setId(this.createUniqueId());
        new_item.setSong(song);
        
        this.items.addElement(new_item);
    }
    
    
    /**
     * Eltavolitja a megadott id-ju elemet
     * Ha az aktualis elem a torolt utan volt, az indexet eggyel visszaallitja
     * 
     * @param id
     * @return boolean sikerult-e torolni
     */
    synchronized public boolean remove(int id) {
        // A keresett elem
        PlaylistItem pli = new PlaylistItem();
        pli.setId(id);
        
        // Eltavolit mindenhonnan...
        this.randomHistory.remove(pli);
        // A probe carrying only the id is the search key. The position must be read before
        // removal, because afterwards the item can no longer be found.
        int old_index = this.items.indexOf(pli);
        boolean result = this.items.remove(pli);
        
        // ...ha megvolt
        if (result == true) {
            
            // Ha a torles elotti, akkor csak az indexet allitja
            if (this.currentIndex > old_index) {
                // Keeps pointing at the same item once the later ones slide down: with A, B, C and
                // current 2 (C), removing A gives current 1, still C. If the current item itself
                // goes, the index stays and names the next item, or lies past the end when it was
                // the last one.
                this.currentIndex = Math.max(this.currentIndex - 1, 0);
            }
            
            // Verzio noveles
            this.incrVersion();
        }
        
        return result;
    }

    
    /**
     * Felcsereli a ket megadott id-ju elemet
     * 
     * @param id1
     * @param id2
     * @return boolean
     */
    synchronized public boolean  swap(int id1, int id2) {
        
        try {
            
            // Az elso elem indexe
            int index1;
            PlaylistItem item = new PlaylistItem();
            item.setId(id1);

            // indexOf gives -1 for an unknown id. The get calls below then throw, which is how a
            // missing id ends in false.
            index1 = items.indexOf(item);

            // A masodik elem indexe
            int index2;
            item = new PlaylistItem();
            item.setId(id2);

            index2 = items.indexOf(item);
            
            // Ervenytelen indexnel kivetelt kapunk, ekkor false
            PlaylistItem tmp = this.items.get(index1);
            // Both reads happen before the first write, since index2 is read as an argument of
            // this set. A bad index2 therefore throws with the list unchanged.
            this.items.set(index1, this.items.get(index2));
            this.items.set(index2, tmp);

            // Az aktualis elem vele megy
            if (this.currentIndex == index1) {
                // The current position follows the item it pointed at.
                this.currentIndex = index2;
            } else if (this.currentIndex == index2) {
                this.currentIndex = index1;
            }
        
            // Also bumped when both ids are the same and nothing moved.
            this.incrVersion();
            
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace(System.err);
            return false;
        }
        
        return true;
    }

    
    /**
     * Visszaterunk a szonggal a megadot id alapjan, de azt is beallitjuk current-nek
     * ( a szamok maradnak ahol vannak)
     * 
     * @param itemId
     * @return Song
     */
    synchronized public Song getSong(int itemId) {
        
        PlaylistItem pli = new PlaylistItem();
        pli.setId(itemId);
        
        int index;
        // Picking a song this way also makes it current, so next and previous continue from it.
        if ((index = this.items.indexOf(pli)) > -1) {
            // Talaltunk ilyet, current
            this.currentIndex = index;
            return this.items.get(index).getSong();
            
        } else {
            // Nem talaltunk ilyet
            return null;
        }
    }
    
    
    synchronized public Song getCurrentSong() {
        try {
            // Null when the index is out of range, for example on an empty list or after the
            // current last item was removed.
            return this.items.get(this.currentIndex).getSong();
        } catch (Exception ex) {
            return null;
        }
    }
    
    
    synchronized public PlaylistItem getCurrentPlaylistItem() {
        try {
            return this.items.get(this.currentIndex);
        } catch (Exception ex) {
            return null;
        }
    }
    
    
    /**
     * Az elozo szamot visszaadja
     * 
     * Ha random mode van bekapcsolva, akkor a history utolso elemere lep vissza
     * 
     * @return Song
     */
    synchronized public Song getPreviousSong() {

        try {

            // lastElement throws on an empty history, so stepping back with no history returns
            // null and moves nothing.
            if (this.random) {
                // random modban a historybol
                PlaylistItem pli = this.randomHistory.lastElement();
                
                // Csak akkor lepunk, ha az elem meg a listaban van
                int index;
                // If the stored item has since been removed, the position stays, the entry is
                // still popped, and the current song is returned.
                if ((index = this.items.indexOf(pli)) > -1) {
                    this.currentIndex = index;
                }
                
                this.randomHistory.remove(pli);
                
            } else {
                // Az elejerol a vegere ugrunk
                if (this.currentIndex - 1 < 0 && this.items.size() > 0) {
                    // Wraps from the first item to the last: with 3 items, index 0 becomes 2. On
                    // an empty list the index stays and the get below throws, giving null.
                    this.currentIndex = this.items.size() - 1;
                } else if (this.items.size() > 0) {
                    // Egyebkent egyet vissza (ures listan nem lepunk)
                    this.currentIndex--;
                }
            }

            Song s = this.items.get(this.currentIndex).getSong();
            return s;
            
        } catch (Exception ex) {
            return null;
        }
    }
    

    /**
     * A kovetkezo szamot adja vissza (random modban veletlenszeruen valasztva)
     * 
     * @return Song
     */
    synchronized public Song getNextSong() {
        try {        
            if(this.random) {
                // random modban a historyba mentjuk az aktualisat
                try {
                    // The inner catch lets an out-of-range current index skip the history push
                    // without stopping the pick.
                    this.randomHistory.add(this.items.get(this.currentIndex));                    
                } catch (Exception ex) {
                }

                Random r = new Random();
                // Any index may come up, including the current one. On an empty list nextInt(0)
                // throws IllegalArgumentException, so the result is null.
                this.currentIndex = r.nextInt(this.items.size());
            } else {
                // A vegerol az elejere ugrunk
                if (this.currentIndex + 1 > this.items.size() - 1) {
                    // Wraps from the last item to the first: with 3 items, index 2 becomes 0. An
                    // empty list also lands on 0 and returns null.
                    this.currentIndex = 0;
                } else {
                    // Egyebkent egyet elore
                    this.currentIndex++;
                }
            }
            
            return this.items.get(this.currentIndex).getSong();
            
        } catch (Exception ex) {
            return null;
        }
    }
    
    
    /**
     * Random modot allit, ha kikapcsoljuk, akkor a history listat is torli
     * 
     * @param state
     */
    synchronized public void setRandomMode(boolean state) {
        this.random = state;
        if (!this.random) {
            // Turning random off forgets the history, so a later random session can't step back
            // into it.
            this.randomHistory.clear();
        }
    }
    
    
    /**
     * Ismetlesi modot allit
     * 
     * @param state
     */
    synchronized public void setRepeatMode(boolean state) {
        this.repeat = state;
    }
    
    
    public boolean isRandomModeEnabled() {
        return this.random;
    }
    
    
    public boolean isRepeatModeEnabled() {
        return this.repeat;
    }

}
