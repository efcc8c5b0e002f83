// Stand-in for Fabric Loader: maps intermediary names to runtime names; in the stand-in game they are the same.
package net.fabricmc.loader.api;

public interface MappingResolver {
    default String mapClassName(String namespace, String className) { return className; }
    default String mapMethodName(String namespace, String owner, String name, String descriptor) { return name; }
    default String mapFieldName(String namespace, String owner, String name, String descriptor) { return name; }
}
