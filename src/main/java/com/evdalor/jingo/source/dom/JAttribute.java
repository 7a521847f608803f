package com.evdalor.jingo.source.dom;

/**
 * An attribute (field) of a generated class. Protected, non-static and non-final unless changed.
 */
public class JAttribute {
    private final String type;
    private final String name;
    private String visibility = "protected";
    boolean isStatic;
    private boolean isFinal;
    private String initialValue;
    private String javaDoc;

    JAttribute(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Returns the type, as given.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the attribute name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the expression the attribute is initialised with.
     */
    public void setInitialValue(String expr) {
        this.initialValue = expr;
    }

    /**
     * Sets the Javadoc text; may hold several lines.
     */
    public void setJavaDoc(String javaDoc) {
        this.javaDoc = javaDoc;
    }

    /**
     * Makes the attribute public.
     */
    public void setPublic() {
        visibility = "public";
    }

    /**
     * Makes the attribute protected.
     */
    public void setProtected() {
        visibility = "protected";
    }

    /**
     * Makes the attribute static or not.
     */
    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    /**
     * Makes the attribute final or not.
     */
    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    void render(StringBuilder out, String indent) {
        JClass.renderJavaDoc(out, indent, javaDoc);
        out.append(indent).append(visibility);
        if (isStatic) {
            out.append(" static");
        }
        if (isFinal) {
            out.append(" final");
        }
        out.append(' ').append(type).append(' ').append(name);
        if (initialValue != null) {
            out.append(" = ").append(initialValue);
        }
        out.append(";\n");
    }
}
