/*
 * Holds per-activity statistics counts with the ids behind each count, plus a list of scored
 * entries that sort by descending score.
 */
package com.garsadex.pocket.statistics.net;

import java.util.List;

public class OprtStatsReport {

    /**
     * compareTo casts its argument, so comparing with anything other than a ScoredEntry throws
     * ClassCastException.
     */
    public static class ScoredEntry implements Comparable {

        public long entryId;
        public String label;
        public long score;

        @Override
        public int compareTo(Object another) {
            ScoredEntry that = (ScoredEntry) another;
            return compareScore(that);
        }

        public ScoredEntry(long id, String label, long score) {
            this.entryId = id;
            this.label = label;
            this.score = score;
        }

        public int compareScore(ScoredEntry that) {
            int compared = 0;

            // A zero score on either side makes the pair compare equal. With scores 5, 0 and 3,
            // the 0 entry equals both others while 5 sorts before 3.
            if (this.score == 0 || that.score == 0 || this == that || this.score == that.score) {
                return compared;
            }

            // The higher score returns -1 and so sorts first: 7 against 4 gives -1.
            if (this.score > that.score) {
                compared = -1;
            } else if (this.score < that.score) {
                compared = 1;
            }
            return compared;
        }
    }


    /**
     * Count and id-list fields come in pairs, and nothing in the class ties a count to its list's
     * size.
     */
    public int viewCount;
    public List<Long> viewIds;
    public int downloadCount;
    public List<Long> downloadIds;
    public int shareCount;
    public List<Long> shareIds;
    public int readCount;
    public List<Long> readIds;
    public int rankCount;
    public List<ScoredEntry> rankEntries;
    public int collectCount;
    public List<Long> collectIds;
    public int commentCount;
    public List<Long> commentIds;
}
