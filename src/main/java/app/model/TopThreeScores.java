/*
 * Keeps a best-three table of ranks, where a lower rank is better and each rank has a weight; a
 * weight of 0.0 marks an empty slot. insert walks the slots from first to third and places the new
 * entry at the first slot that is empty or whose stored entry it beats. The getters read by
 * 1-based position, and equality compares the contents of both arrays.
 */
package app.model;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the three best ranks and their weights.
 */
public final class TopThreeScores implements Serializable {

    /**
     * Ranks in ascending order, best first, paired by index with weights.
     */
    private final int[] ranks = new int[3];
    /**
     * A weight of 0.0 counts as an empty slot, so an entry inserted with weight 0.0 is overwritten
     * by the next insert that reaches its slot.
     */
    private final double[] weights = new double[3];

    /**
     * @param testedRank to-be-added rank
     * @param testedWeight weight of the to-be-added rank
     * @return the 1-based position the rank was inserted at, or -1 if it is not in the top 3
     */
    public final int insert(int testedRank, double testedWeight) {
        int placement;

        // An empty table takes the first entry at position 1 whatever its rank.
        if (weights[0] == 0.0d) {
            ranks[0] = testedRank;
            weights[0] = testedWeight;
            placement = 1;
        } else {
            if (testedRank < ranks[0]) {
                // System.arraycopy handles the overlapping ranges as if through a temporary copy,
                // moving slots 0 and 1 to 1 and 2 and dropping the old third.
                System.arraycopy(ranks, 0,ranks, 1, 2);
                ranks[0] = testedRank;
                System.arraycopy(weights, 0,weights, 1, 2);
                weights[0] = testedWeight;
                placement = 1;
            } else {
                // A tested entry moves on to slot 2 if its rank is worse, or if its rank is equal
                // but its weight is higher. An equal rank with a weight that is not higher goes to
                // the else branch and takes first place.
                if (testedRank != ranks[0] || testedWeight > weights[0]) {
                    // An empty second slot takes the entry with no shifting.
                    if (weights[1] == 0.0d) {
                        ranks[1] = testedRank;
                        weights[1] = testedWeight;
                        placement = 2;
                    } else {
                        // Example: with (3, 0.5) first and (5, 0.2) second, inserting rank 4 lands
                        // here. It becomes second, (5, 0.2) moves to third, and 2 is returned.
                        if (testedRank < ranks[1]) {
                            ranks[2] = ranks[1];
                            ranks[1] = testedRank;
                            weights[2] = weights[1];
                            weights[1] = testedWeight;
                            placement = 2;
                        } else {
                            if (testedRank != ranks[1] || testedWeight > weights[1]) {
                                if (weights[2] == 0.0d) {
                                    ranks[2] = testedRank;
                                    weights[2] = testedWeight;
                                    placement = 3;
                                } else {
                                    if (testedRank < ranks[2]) {
                                        ranks[2] = testedRank;
                                        weights[2] = testedWeight;
                                        placement = 3;
                                    } else {
                                        // The entry is worse than all three stored entries, so
                                        // nothing changes and -1 is returned.
                                        if (testedRank != ranks[2] || testedWeight > weights[2]) {
                                            placement = -1;
                                            Log.d(this.getClass().getSimpleName(), "Did not insert data");
                                        } else {
                                            // The rank is equal to the third and the weight is not
                                            // higher, so only the stored weight is replaced.
                                            weights[2] = testedWeight;
                                            placement = 3;
                                        }
                                    }
                                }
                            } else {
                                // The rank ties with the second and the weight is not higher, so
                                // the new entry goes ahead of the old second, which moves to
                                // third.
                                ranks[2] = ranks[1];
                                ranks[1] = testedRank;
                                weights[2] = weights[1];
                                weights[1] = testedWeight;
                                placement = 2;
                            }
                        }
                    }
                } else {
                    // The rank ties with the first and the weight is not higher. With first (3,
                    // 0.8), inserting (3, 0.4) gives first (3, 0.4) and second (3, 0.8), and
                    // returns 1.
                    ranks[2] = ranks[1];
                    ranks[1] = testedRank;
                    weights[2] = weights[1];
                    weights[1] = weights[0];
                    weights[0] = testedWeight;
                    placement = 1;
                }
            }
        }
        return placement;
    }

    /**
     * @param position of which rank is neded, 1-based (1st = 1, 2nd = 2 and 3rd = 3)
     * @return rank at the requested position
     */
    public final int getRank(int position) {
        // A position outside 1 to 3 throws ArrayIndexOutOfBoundsException.
        return ranks[position - 1];
    }

    /**
     * @param position of which weight is neded, 1-based (1st = 1, 2nd = 2 and 3rd = 3)
     * @return weight at the requested position
     */
    public final double getWeight(int position) {
        return weights[position - 1];
    }

    public boolean equals(Object object) {
        boolean result;
        if (object == null) {
            result = false;
        } else {
            if (!(object instanceof TopThreeScores)) {
                result = false;
            } else {
                // Arrays.equals compares element values, so two tables holding the same entries
                // are equal.
                result = Arrays.equals(weights, ((TopThreeScores) object).weights) && Arrays.equals(ranks, ((TopThreeScores) object).ranks);
            }
        }
        return result;
    }

    public int hashCode() {
        // Every instance returns the same value, which stays consistent with the content-based
        // equals.
        return 4711;
    }

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
