// Stand-in for the maker's ad switch library (com.dotools.switchmodel): the ad networks.
package com.dotools.switchmodel;

public enum SMADVTypeEnum {
    TT, GDT
}
