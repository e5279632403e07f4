/*
 * Names the fields a citation record can carry.
 */
package com.quanetix.android.ubapl.medline;

public enum CitationField
{
    PMID, POS, AUTHORS, TITLE, SOURCE, ABSTRACT, FULLTEXT, PUBTYPE
}
