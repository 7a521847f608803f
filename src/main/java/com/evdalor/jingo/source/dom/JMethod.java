package com.evdalor.jingo.source.dom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.evdalor.jingo.source.helper.CodeWriter;

/**
 * A method or constructor of a generated class. Public and non-static unless changed; the body is
 * given either as raw text ({@link #setImplementation}) or through a {@link CodeWriter}.
 */
public class JMethod {
    private String type;
    private String name;
    private final boolean constructor;
    private String visibility = "public";
    private boolean isStatic;
    private boolean isAbstract;
    private List<JParameter> parameters = new ArrayList<JParameter>();
    private List<String> exceptions = new ArrayList<String>();
    private List<String> annotations = new ArrayList<String>();
    private String javaDoc;
    private String implementation;
    private CodeWriter codeWriter;

    JMethod(String type, String name, boolean constructor, JParameter[] params, String[] exceptions) {
        this.type = type;
        this.name = name;
        this.constructor = constructor;
        setParameterList(params);
        setExceptionList(exceptions);
    }

    /**
     * Returns the method name.
     */
    public String getName() {
        return name;
    }

    /**
     * Renames the method.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the return type, as given.
     */
    public String getType() {
        return type;
    }

    /**
     * Changes the return type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the parameters in order.
     */
    public JParameter[] getParameterList() {
        return parameters.toArray(new JParameter[parameters.size()]);
    }

    /**
     * Replaces the parameters; null means none.
     */
    public void setParameterList(JParameter[] params) {
        parameters = new ArrayList<JParameter>();
        if (params != null) {
            parameters.addAll(Arrays.asList(params));
        }
    }

    /**
     * Adds a parameter at the end.
     */
    public void addParameter(JParameter param) {
        parameters.add(param);
    }

    /**
     * Replaces the declared exceptions; null means none.
     */
    public void setExceptionList(String[] exceptionList) {
        exceptions = new ArrayList<String>();
        if (exceptionList != null) {
            exceptions.addAll(Arrays.asList(exceptionList));
        }
    }

    /**
     * Adds a declared exception.
     */
    public void addException(String exception) {
        exceptions.add(exception);
    }

    /**
     * Sets the Javadoc text; null means no Javadoc.
     */
    public void setJavaDoc(String javaDoc) {
        this.javaDoc = javaDoc;
    }

    /**
     * Sets the annotations, one per line.
     */
    public void setAnnotations(String[] annotations) {
        this.annotations = new ArrayList<String>(Arrays.asList(annotations));
    }

    /**
     * Sets the annotations, one per line.
     */
    public void setAnnotations(List<String> annotations) {
        this.annotations = new ArrayList<String>(annotations);
    }

    /**
     * Makes the method static or not.
     */
    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    /**
     * Makes the method abstract or not; an abstract method is written without a body.
     */
    public void setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    /**
     * Makes the method protected.
     */
    public void setProtected() {
        visibility = "protected";
    }

    /**
     * Makes the method private.
     */
    public void setPrivate() {
        visibility = "private";
    }

    /**
     * Sets the body as raw text, replacing any earlier body.
     */
    public void setImplementation(String implementation) {
        this.implementation = implementation;
        this.codeWriter = null;
    }

    /**
     * Returns the writer for the body; what it writes replaces any earlier body.
     */
    public CodeWriter getCodeWriter() {
        if (codeWriter == null) {
            codeWriter = new CodeWriter();
        }
        return codeWriter;
    }

    void render(StringBuilder out, String indent, String className, boolean declarationOnly) {
        JClass.renderJavaDoc(out, indent, javaDoc);
        for (String a : annotations) {
            out.append(indent).append(a).append('\n');
        }
        out.append(indent).append(visibility);
        if (isStatic) {
            out.append(" static");
        }
        if (isAbstract) {
            out.append(" abstract");
        }
        out.append(' ');
        if (constructor) {
            out.append(className);
        } else {
            out.append(type).append(' ').append(name);
        }
        out.append('(');
        for (int i = 0; i < parameters.size(); i++) {
            JParameter p = parameters.get(i);
            out.append(i > 0 ? ", " : "").append(p.type).append(' ').append(p.name);
        }
        out.append(')');
        for (int i = 0; i < exceptions.size(); i++) {
            out.append(i > 0 ? ", " : " throws ").append(exceptions.get(i));
        }
        if (declarationOnly || isAbstract) {
            out.append(";\n");
            return;
        }
        out.append(" {\n");
        String body = codeWriter != null ? codeWriter.toString() : implementation;
        if (body != null && body.length() > 0) {
            for (String line : body.split("\n")) {
                if (line.trim().length() > 0) {
                    out.append(indent).append(JClass.INDENT).append(line);
                }
                out.append('\n');
            }
        }
        out.append(indent).append("}\n");
    }
}
