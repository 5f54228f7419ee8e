/*
 * Records recent search queries as one-line suggestions under an authority that must match the
 * provider's declared authority.
 */
package com.norletor.zentanor;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
    final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionsProvider() {
        setupSuggestions("com.norletor.zentanor.SearchSuggestionsProvider", MODE);
    }
}
