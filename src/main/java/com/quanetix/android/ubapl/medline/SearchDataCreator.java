/*
 * Parcelable creator that rebuilds SearchData from a Parcel and allocates SearchData arrays; the
 * untyped Creator overrides just call the typed methods.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchDataCreator implements Parcelable.Creator {

  public SearchData createSearchData( Parcel source )
    {
      return new SearchData( source ) ;
    }

    public SearchData[] newSearchDataArray( int size )
    {
      return new SearchData[size] ;
    }

    @Override
    public Object createFromParcel( Parcel source ) {
      return createSearchData( source ) ;
    }

    @Override
    public Object[] newArray( int size ) {
      return newSearchDataArray( size ) ;
    }

}
