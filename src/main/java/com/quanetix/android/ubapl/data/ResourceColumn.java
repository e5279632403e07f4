package com.quanetix.android.ubapl.data;

//  columns of the resources table in res.db
public enum ResourceColumn {
  id,
  type,
  version,
  extra,
  blob,
  dbname,
  filepos,
  blobsize
}
