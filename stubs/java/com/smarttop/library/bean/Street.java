// Stand-in for smarttop's address-selector bean Street: one picked region level (stubs/).
package com.smarttop.library.bean;

public class Street {
    public String code, name;
}
