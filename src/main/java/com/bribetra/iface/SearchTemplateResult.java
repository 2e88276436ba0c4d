/*
 * Immutable search hit; the package-private constructor means only code in this package creates
 * these results.
 */
package com.bribetra.iface;

/**
 * One candidate found by InstanceContext.searchTemplate: its index in the searched array and its score.
 */
public class SearchTemplateResult {

    public final int index;
    public final float score;

    SearchTemplateResult(int index, float score) {
        this.index = index;
        this.score = score;
    }
}
