package com.quanetix.android.ubapl.medline;

public enum FavoriteAction
{
    search, citation, search_form
}
