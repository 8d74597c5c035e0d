// Stand-in for smarttop's address-selector bean County: one picked region level (stubs/).
package com.smarttop.library.bean;

public class County {
    public String code, name;
}
