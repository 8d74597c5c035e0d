// Stand-in for smarttop's address-selector bean Province: one picked region level (stubs/).
package com.smarttop.library.bean;

public class Province {
    public String code, name;
}
