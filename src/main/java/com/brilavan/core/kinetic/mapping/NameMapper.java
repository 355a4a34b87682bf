package com.brilavan.core.kinetic.mapping;

/**
 * Maps the names of classes and methods loaded by reflection to their names in the build. Names
 * are not renamed here: a class name comes back unchanged, and a method name comes back empty,
 * meaning no mapping, so the caller keeps its own name.
 */
public class NameMapper {

    private static final NameMapper INSTANCE = new NameMapper();

    public static NameMapper getInstance() {
        return INSTANCE;
    }

    public String getClassName(String className) {
        return className;
    }

    public String getMethodName(String className, String methodName) {
        return "";
    }
}
