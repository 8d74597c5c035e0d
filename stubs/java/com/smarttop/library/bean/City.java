// Stand-in for smarttop's address-selector bean City: one picked region level (stubs/).
package com.smarttop.library.bean;

public class City {
    public String code, name;
}
