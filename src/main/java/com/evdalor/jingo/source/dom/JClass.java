package com.evdalor.jingo.source.dom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * A generated class or interface: imports, Javadoc, annotations, attributes, constructors, methods
 * and nested static classes. {@link #toString()} gives its Java source from the package line on.
 */
public class JClass {
    static final String INDENT = "    ";

    private final String packageName;
    private final String name;
    private final JClass outer;
    /**
     * LinkedHashSet drops duplicate imports and keeps them in the order added, which is the order
     * they are written in.
     */
    private final Set<String> imports = new LinkedHashSet<String>();
    private final List<String> implementsList = new ArrayList<String>();
    private final List<String> annotations = new ArrayList<String>();
    private final List<JAttribute> attributes = new ArrayList<JAttribute>();
    private final List<JMethod> constructors = new ArrayList<JMethod>();
    private final List<JMethod> methods = new ArrayList<JMethod>();
    private final List<JClass> innerClasses = new ArrayList<JClass>();
    private String superClass;
    private String javaDoc;
    private boolean isInterface;
    private boolean isAbstract;

    /**
     * Creates a top-level class; use {@link com.evdalor.jingo.source.factory.SourceFactory}.
     * @param packageName the package, empty or null for none
     * @param name the simple name
     */
    public JClass(String packageName, String name) {
        this(packageName, name, null);
    }

    private JClass(String packageName, String name, JClass outer) {
        // A null package is kept as "" so getClassName and toString can test its length; no
        // package line is then written.
        this.packageName = packageName == null ? "" : packageName;
        this.name = name;
        this.outer = outer;
    }

    /**
     * Returns the fully qualified name (Outer.Inner for a nested class).
     */
    public String getClassName() {
        if (outer != null) {
            // Only the top-level class adds the package, so a nested name reads e.g.
            // "p.Outer.Inner".
            return outer.getClassName() + "." + name;
        }
        return packageName.length() == 0 ? name : packageName + "." + name;
    }

    /**
     * Returns the simple name.
     */
    public String getClassNameWithoutPackage() {
        return name;
    }

    /**
     * Adds an import (a class or pkg.*); duplicates are ignored.
     */
    public void addImport(String name) {
        imports.add(name);
    }

    /**
     * Adds an implemented interface (extended, on an interface).
     */
    public void addImplements(String name) {
        implementsList.add(name);
    }

    /**
     * Sets the superclass.
     */
    public void setSuperClass(String superClass) {
        this.superClass = superClass;
    }

    /**
     * Makes this an interface: its methods are written as declarations.
     */
    public void setInterface(boolean isInterface) {
        this.isInterface = isInterface;
    }

    /**
     * Makes the class abstract or not.
     */
    public void setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    /**
     * Sets the class Javadoc.
     */
    public void setJavaDoc(String javaDoc) {
        this.javaDoc = javaDoc;
    }

    /**
     * Sets the class annotations, one per line.
     */
    public void setAnnotations(String[] annotations) {
        setAnnotations(Arrays.asList(annotations));
    }

    /**
     * Sets the class annotations, one per line.
     */
    public void setAnnotations(List<String> annotations) {
        this.annotations.clear();
        this.annotations.addAll(annotations);
    }

    /**
     * Adds a protected, non-static, non-final attribute.
     */
    public JAttribute createAttribute(String type, String name) {
        JAttribute attr = new JAttribute(type, name);
        attributes.add(attr);
        return attr;
    }

    /**
     * Adds a public static final constant with the given initial value.
     */
    public JAttribute createEnumAttribute(String type, String name, String value) {
        // createAttribute has already put it in the attribute list; being static, it is skipped by
        // equals and hashCode.
        JAttribute attr = createAttribute(type, name);
        attr.setPublic();
        attr.setStatic(true);
        attr.setFinal(true);
        attr.setInitialValue(value);
        return attr;
    }

    /**
     * Returns the attributes added so far, in order.
     */
    public JAttribute[] getAttributeList() {
        return attributes.toArray(new JAttribute[attributes.size()]);
    }

    /**
     * Adds a public method without parameters.
     */
    public JMethod createMethod(String type, String name) {
        return createMethod(type, name, null, null);
    }

    /**
     * Adds a public method.
     */
    public JMethod createMethod(String type, String name, JParameter[] params) {
        return createMethod(type, name, params, null);
    }

    /**
     * Adds a public method; params and exceptions may be null.
     */
    public JMethod createMethod(String type, String name, JParameter[] params, String[] exceptions) {
        JMethod m = new JMethod(type, name, false, params, exceptions);
        methods.add(m);
        return m;
    }

    /**
     * Adds a public constructor without parameters and with an empty body.
     */
    public JMethod createConstructor() {
        return createConstructor(new JParameter[0]);
    }

    /**
     * Adds a public constructor with the given parameters; the body is up to the caller.
     */
    public JMethod createConstructor(JParameter[] params) {
        JMethod m = new JMethod(null, name, true, params, null);
        m.setJavaDoc("Creates a new " + name + ".");
        constructors.add(m);
        return m;
    }

    /**
     * Adds a public constructor taking one parameter per attribute and assigning each.
     */
    public JMethod createConstructor(JAttribute[] attrs) {
        JMethod m = createConstructor(new JParameter[0]);
        CodeWriter w = m.getCodeWriter();
        for (JAttribute a : attrs) {
            m.addParameter(new JParameter(a.getType(), a.getName()));
            // "this." is needed because the parameter has the attribute's name and hides it.
            w.writeStatement("this." + a.getName() + " = " + a.getName());
        }
        w.close();
        return m;
    }

    /**
     * Adds a getter for the attribute ({@code is} prefix for a boolean).
     */
    public void createAccessorMethod(JAttribute attr) {
        // Only the primitive "boolean" gets "is"; "Boolean" and every other type get "get".
        String verb = attr.getType().equals("boolean") ? "is" : "get";
        JMethod m = createMethod(attr.getType(), verb + SourceHelper.capitalize(attr.getName()));
        m.setJavaDoc("Returns the value of " + attr.getName() + ".");
        m.setImplementation("return " + attr.getName() + ";");
    }

    /**
     * Adds a setter and a getter for the attribute, which need not belong to this class.
     */
    public void createAccessorMutatorMethods(JAttribute attr) {
        // Methods render in the order added, so the setter comes before the getter.
        JMethod m = createMethod("void", "set" + SourceHelper.capitalize(attr.getName()),
                new JParameter[] { new JParameter(attr.getType(), attr.getName()) });
        m.setJavaDoc("Sets the value of " + attr.getName() + ".");
        m.setImplementation("this." + attr.getName() + " = " + attr.getName() + ";");
        createAccessorMethod(attr);
    }

    /**
     * Adds equals(Object) comparing all non-static attributes added so far.
     */
    public void createEqualsMethod() {
        JMethod m = createMethod("boolean", "equals", new JParameter[] { new JParameter("Object", "_other") });
        m.setJavaDoc("Returns true if _other is a " + name + " with the same attribute values.");
        CodeWriter w = m.getCodeWriter();
        w.writeIf("this == _other");
        w.writeStatement("return true");
        w.closeBlock();
        w.writeIf("!(_other instanceof " + name + ")");
        w.writeStatement("return false");
        w.closeBlock();
        // Attribute names _other and _cast would clash with the parameter and this local.
        w.writeStatement("final " + name + " _cast = (" + name + ") _other");
        // Create equals and hashCode after the last attribute, so that both cover the same fields.
        for (JAttribute a : attributes) {
            if (a.isStatic) {
                continue;
            }
            String n = a.getName();
            String other = "_cast." + n;
            String differs;
            // Float.compare and Double.compare treat NaN as equal to itself and 0.0 as differing
            // from -0.0, matching the bit-based hashes below.
            if (a.getType().equals("float")) {
                differs = "Float.compare(" + n + ", " + other + ") != 0";
            } else if (a.getType().equals("double")) {
                differs = "Double.compare(" + n + ", " + other + ") != 0";
            } else if (isPrimitive(a.getType())) {
                differs = n + " != " + other;
            } else if (a.getType().endsWith("[]")) {
                differs = "!java.util.Arrays.equals(" + n + ", " + other + ")";
            } else {
                // Two nulls are equal; null and non-null are not.
                differs = n + " == null ? " + other + " != null : !" + n + ".equals(" + other + ")";
            }
            w.writeIf(differs);
            w.writeStatement("return false");
            w.closeBlock();
        }
        w.writeStatement("return true");
        w.close();
    }

    /**
     * Adds hashCode() over all non-static attributes added so far.
     */
    public void createHashCodeMethod() {
        JMethod m = createMethod("int", "hashCode");
        m.setJavaDoc("Returns a hash code computed from the attribute values.");
        CodeWriter w = m.getCodeWriter();
        w.writeStatement("int _hashCode = 0");
        for (JAttribute a : attributes) {
            if (a.isStatic) {
                continue;
            }
            String n = a.getName();
            String t = a.getType();
            String h;
            if (t.equals("boolean")) {
                h = "(" + n + " ? 1 : 0)";
            } else if (t.equals("long")) {
                // Folds the high 32 bits into the low ones, as Long.hashCode does: n = 1L << 32
                // gives 1.
                h = "(int) (" + n + " ^ (" + n + " >>> 32))";
            } else if (t.equals("float")) {
                h = "Float.floatToIntBits(" + n + ")";
            } else if (t.equals("double")) {
                h = "Double.valueOf(" + n + ").hashCode()";
            } else if (isPrimitive(t)) {
                // byte, short, char and int widen to int as they are.
                h = n;
            } else if (t.endsWith("[]")) {
                h = "java.util.Arrays.hashCode(" + n + ")";
            } else {
                h = "(" + n + " == null ? 0 : " + n + ".hashCode())";
            }
            // Overflow wraps silently, which is fine for a hash; int attributes 1 then 2 give 29 *
            // 1 + 2 = 31.
            w.writeStatement("_hashCode = 29 * _hashCode + " + h);
        }
        w.writeStatement("return _hashCode");
        w.close();
    }

    /**
     * Adds a nested public static class; its imports go to the enclosing file.
     */
    public JClass createInnerClass(String name) {
        // The nested class shares the package and is rendered inside this one; its imports are
        // written at the top of the file.
        JClass c = new JClass(packageName, name, this);
        innerClasses.add(c);
        return c;
    }

    /**
     * Returns the Java source of this class, from the package line on.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        if (packageName.length() > 0) {
            out.append("package ").append(packageName).append(";\n\n");
        }
        Set<String> all = new LinkedHashSet<String>();
        // Imports of nested classes at any depth are gathered first, since only the top of the
        // file can hold import lines.
        collectImports(all);
        for (String i : all) {
            out.append("import ").append(i).append(";\n");
        }
        if (!all.isEmpty()) {
            out.append('\n');
        }
        render(out, "");
        return out.toString();
    }

    private void collectImports(Set<String> all) {
        all.addAll(imports);
        for (JClass c : innerClasses) {
            c.collectImports(all);
        }
    }

    private void render(StringBuilder out, String indent) {
        renderJavaDoc(out, indent, javaDoc);
        for (String a : annotations) {
            out.append(indent).append(a).append('\n');
        }
        // A nested class is always public static, so it needs no outer instance.
        out.append(indent).append(outer != null ? "public static " : "public ");
        if (isAbstract) {
            out.append("abstract ");
        }
        out.append(isInterface ? "interface " : "class ").append(name);
        List<String> supers = new ArrayList<String>();
        // On an interface the superclass is ignored and the implemented list becomes the extends
        // list.
        if (superClass != null && !isInterface) {
            supers.add(superClass);
        }
        if (isInterface) {
            supers.addAll(implementsList);
        }
        if (!supers.isEmpty()) {
            out.append(" extends ").append(join(supers));
        }
        if (!isInterface && !implementsList.isEmpty()) {
            out.append(" implements ").append(join(implementsList));
        }
        out.append(" {\n");
        String inner = indent + INDENT;
        for (JAttribute a : attributes) {
            out.append('\n');
            a.render(out, inner);
        }
        for (JMethod m : constructors) {
            out.append('\n');
            // Constructors always render before methods, whatever the creation order, and get
            // false where methods get the interface flag.
            m.render(out, inner, name, false);
        }
        for (JMethod m : methods) {
            out.append('\n');
            m.render(out, inner, name, isInterface);
        }
        for (JClass c : innerClasses) {
            out.append('\n');
            c.render(out, inner);
        }
        out.append(indent).append("}\n");
    }

    static void renderJavaDoc(StringBuilder out, String indent, String javaDoc) {
        if (javaDoc == null) {
            return;
        }
        out.append(indent).append("/**\n");
        // split drops trailing empty strings, so a final newline adds no line; an empty line
        // inside becomes " *" with no trailing space: "A\n\nB" gives " * A", " *", " * B".
        for (String line : javaDoc.split("\n")) {
            out.append(indent).append(" *").append(line.length() > 0 ? " " + line : "").append('\n');
        }
        out.append(indent).append(" */\n");
    }

    private static String join(List<String> names) {
        StringBuilder buf = new StringBuilder();
        for (String n : names) {
            buf.append(buf.length() > 0 ? ", " : "").append(n);
        }
        return buf.toString();
    }

    private static boolean isPrimitive(String type) {
        // Exact lower-case names only; wrapper types such as Integer go to the null-safe object
        // branches.
        return Arrays.asList("int", "long", "short", "byte", "char", "boolean", "float", "double").contains(type);
    }
}
