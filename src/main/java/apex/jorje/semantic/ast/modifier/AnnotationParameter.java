package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.AnnotationValue;

import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * One name=value parameter of an annotation. The value is a String, a Number or a Boolean; an
 * identifier value is kept as its text.
 */
public final class AnnotationParameter {
    private static final AnnotationValue.MatchBlock<Object> VALUE = new AnnotationValue.MatchBlock<Object>() {
        @Override
        public Object _case(AnnotationValue.StringAnnotationValue x) {
            return x.value;
        }

        @Override
        public Object _case(AnnotationValue.NumberAnnotationValue x) {
            return x.value;
        }

        @Override
        public Object _case(AnnotationValue.BooleanAnnotationValue x) {
            return x.value;
        }

        @Override
        public Object _case(AnnotationValue.IdentifierAnnotationValue x) {
            return x.value.getValue();
        }
    };

    private final String name;
    private final Location loc;
    private final Object value;

    private AnnotationParameter(String name, Location loc, Object value) {
        this.name = name;
        this.loc = loc;
        this.value = value;
    }

    static List<AnnotationParameter> create(List<apex.jorje.data.ast.AnnotationParameter> parameters) {
        return parameters.stream()
                .map(p -> new AnnotationParameter(p.name.map(Identifier::getValue).orElse("value"), p.getLoc(),
                        p.value == null ? null : p.value.match(VALUE)))
                .collect(MoreLists.toImmutableList(parameters.size()));
    }

    public String getName() {
        return name;
    }

    public Location getLoc() {
        return loc;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A Boolean value, or a text that reads true ignoring case.
     */
    public boolean getBooleanValue() {
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(getValueAsString());
    }

    /**
     * The value as text, or null without a value.
     */
    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    /**
     * A Number value, or a text holding an integer.
     */
    public int getIntegerValue() {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getValueAsString().trim());
    }

    public String getValueAsString() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
