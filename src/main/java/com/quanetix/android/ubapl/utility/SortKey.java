package com.quanetix.android.ubapl.utility;

public enum SortKey {
  DATE,
}
