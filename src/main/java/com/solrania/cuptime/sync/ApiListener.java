/*
 * Memberless interface; SnsApiClient exposes a public field of this type.
 */
package com.solrania.cuptime.sync;

public interface ApiListener {
}
