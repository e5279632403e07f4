/*
 * Holds one interaction between two named drugs, with its level and rank. When the default
 * constructor is used, it starts with empty names, level 0 and rank 5.
 */
package com.quanetix.android.ubapl.data;

/**
 * Interaction contains information about an interaction between two drugs.
 */
public class Interaction {
    String firstName = "";
    String secondName = "";
    int level = 0;
    int rank = 5;

    public Interaction() {
    }

    public Interaction(String firstName,String secondName,int level,int rank) {
        this.firstName = firstName;
        this.secondName = secondName;
        this.level = level;
        this.rank = rank;
    }

    public int getLevel() {
        return level;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public int getRank() {
        return rank;
    }
}
