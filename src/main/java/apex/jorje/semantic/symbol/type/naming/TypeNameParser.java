/*
 * Parses a type name with nested generic arguments into a TypeName tree, in either bytecode
 * notation ($$l, $$c, $$r as open, separator and close) or Apex notation (<, ',', >). Each static
 * entry point builds a fresh parser whose index and depth are shared by all recursive parse()
 * calls, so one instance reads exactly one string. parse() reads an identifier, has a Splitter
 * break it into namespace, enclosing and class parts, then recurses once per type argument.
 * TypeName.toString() renders bytecode notation whichever notation was parsed.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.common.base.ObjectHash;
import apex.jorje.semantic.common.SfdcCalled;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class TypeNameParser {
    /**
     * '$', '.' and '/' are identifier characters, so single '$' inner-class separators and dotted
     * or slashed qualifiers stay inside one identifier.
     */
    private static final CharMatcher IDENTIFIER = CharMatcher.inRange('0', '9')
            .or(CharMatcher.is('/'))
            .or(CharMatcher.is('_'))
            .or(CharMatcher.is('.'))
            .or(CharMatcher.is('$'))
            .or(CharMatcher.inRange('a', 'z'))
            .or(CharMatcher.inRange('A', 'Z'));

    private final String typeName;
    private final String separator;
    private final String left;
    private final String right;
    private final Splitter splitter;
    private int depth;

    private int index = 0;

    private TypeNameParser(String typeName, Splitter splitter, String separator, String left, String right) {
        this.typeName = typeName;
        this.splitter = splitter;
        this.depth = 0;
        this.separator = separator;
        this.left = left;
        this.right = right;
    }

    @SfdcCalled
    public static TypeName parseBytecodeName(String bytecodeName) {
        return new TypeNameParser(bytecodeName, BytecodeNameSplitter.INSTANCE, "$$c", "$$l", "$$r").parse();
    }

    @SfdcCalled
    public static TypeName parseApexName(String apexName) {
        return new TypeNameParser(apexName, ApexNameSplitter.INSTANCE, ",", "<", ">").parse();
    }

    private String identifier() {
        StringBuilder builder = new StringBuilder();
        // Delimiters are checked before each character because the bytecode ones begin with '$',
        // which IDENTIFIER also accepts; this keeps 'A$$lB$$r' from being read as one identifier.
        while (index < typeName.length() &&
                IDENTIFIER.matches(typeName.charAt(index)) &&
                !isDelimiter(left) && !isDelimiter(right) && !isDelimiter(separator)) {
            builder.append(typeName.charAt(index));
            index++;
        }
        return builder.toString();
    }

    private boolean isDelimiter(String delimiter) {
        return typeName.regionMatches(index, delimiter, 0, delimiter.length());
    }

    private TypeName parse() {
        ImmutableList.Builder<TypeName> typeArguments = ImmutableList.builder();

        // capture the identifier (dot or slash separated) tokens up to the next delimiter
        String typeName = identifier();


        // For Apex input with no word characters, such as an empty name, the splitter returns null
        // and the TypeName has no info.
        TypeName.Info info = splitter.split(typeName);

        // Set once this call has opened its own argument list; it separates a ',' or close that
        // belongs to this type from one that ends an argument of an enclosing type.
        boolean currentTypeArguments = false;
        while (index < this.typeName.length()) {
            // Trace for 'Map<String,List<Integer>>': Map opens a list (depth 1) and recurses;
            // String stops at ',' and returns; Map consumes ',' and recurses for List, which opens
            // depth 2; Integer stops at the first '>'; List consumes it (depth 1) and returns; Map
            // consumes the last '>' (depth 0) at end of input.
            if (isDelimiter(left)) {
                index += left.length();
                currentTypeArguments = true;
                depth++;
                typeArguments.add(parse());
            } else if (isDelimiter(right)) {
                if (currentTypeArguments) {
                    index += right.length();
                    depth--;
                    if (depth == 0 && index < this.typeName.length()) {
                        // Text after the outermost argument list, e.g. "A<B>C", is rejected.
                        throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                    }
                } else if (depth == 0) {
                    // A close at depth 0 with no open list, as in 'A>', is rejected; at deeper
                    // levels the close is left for the enclosing call to consume.
                    throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                }
                // Once its own list is closed this type is complete, so the call returns to its
                // caller.
                break;
            } else if (isDelimiter(separator)) {
                if (currentTypeArguments) {
                    index += separator.length();
                    typeArguments.add(parse());
                } else if (depth > 0) {
                    // A separator reached by an argument without its own list ends that argument;
                    // the enclosing call consumes it.
                    break;
                } else {
                    // A separator at depth 0 outside any list, as in 'A,B', is rejected.
                    throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                }
            } else {
                throw new IllegalArgumentException("Invalid type name: " + this.typeName);
            }
        }

        return new TypeName(info, typeName, typeArguments.build());
    }

    public static class TypeName {
        private final Info info;
        private final String name;
        private final List<TypeName> arguments;

        @VisibleForTesting
        public TypeName(String name, TypeName... arguments) {
            this(null, name, MoreLists.asImmutableList(arguments));
        }

        private TypeName(Info info, String name, List<TypeName> arguments) {
            this.info = info;
            this.name = name;
            this.arguments = arguments;
        }

        /**
         * Equality and hash use name and arguments only, not info, so a TypeName built by the
         * public constructor with null info equals a parsed one of the same shape.
         */
        @Override
        public int hashCode() {
            return ObjectHash.hash(name, arguments);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TypeName typeName = (TypeName) o;
            return Objects.equals(name, typeName.name) &&
                    Objects.equals(arguments, typeName.arguments);
        }

        @Override
        public String toString() {
            // For example parseApexName("List<Foo>") renders as "List$$lFoo$$r".
            return TypeNameUtil.createBytecodeName(name, arguments.stream().map(Object::toString).collect(Collectors.toList()));
        }

        public Info getInfo() {
            return info;
        }

        public String getName() {
            return name;
        }

        public List<TypeName> getArguments() {
            return arguments;
        }

        public static class Info {
            private final String namespace;
            private final String enclosingName;
            private final String className;

            private Info(String namespace, String enclosingName, String className) {
                this.namespace = namespace;
                this.enclosingName = enclosingName;
                this.className = className;
            }

            public String getTopLevelName() {
                return MoreObjects.firstNonNull(enclosingName, className);
            }

            public String getNamespace() {
                return namespace;
            }

            public String getEnclosingName() {
                return enclosingName;
            }

            public String getClassName() {
                return className;
            }
        }
    }

    private interface Splitter {
        TypeName.Info split(String value);
    }

    private static class BytecodeNameSplitter implements Splitter {
        private static final Splitter INSTANCE = new BytecodeNameSplitter();

        /**
         * Returns "" when no delimiter follows offset; callers treat "" as an absent segment.
         */
        private String nextString(String value, char delimiter, int offset) {
            int i = value.indexOf(delimiter, offset);
            return i != -1 ? value.substring(offset, i) : "";
        }

        @Override
        public TypeName.Info split(String value) {

            assert !Strings.isNullOrEmpty(value) : "asked to parse an empty name";
            int offset = 0;

            // split by / to get namespace
            String namespace = nextString(value, '/', offset);
            // At most two '/' segments are consumed, and when there are two the second becomes the
            // namespace: 'ns/mod/Outer$Inner' gives namespace 'mod', enclosing 'Outer', class
            // 'Inner'; 'a/b/c/D' gives namespace 'b' and class 'c/D'.
            if (!namespace.isEmpty()) {
                offset += namespace.length() + 1;
                String nextNamespace = nextString(value, '/', offset);
                if (!nextNamespace.isEmpty()) {
                    namespace = nextNamespace;
                    offset += namespace.length() + 1;
                }
            }

            // finally split by $ to get the class name
            String enclosingName = nextString(value, '$', offset);
            // Only the first '$' splits: 'Outer$Mid$Inner' gives enclosing 'Outer' and class
            // 'Mid$Inner'; with no '$' the enclosing name is null.
            if (!enclosingName.isEmpty()) {
                offset += enclosingName.length() + 1;
            } else {
                enclosingName = null;
            }
            String typeName = value.substring(offset);

            return new TypeName.Info(namespace, enclosingName, typeName);
        }
    }

    private static class ApexNameSplitter implements Splitter {
        private static final Splitter INSTANCE = new ApexNameSplitter();
        /**
         * Up to two optional word-and-dot prefixes, then a word; find() takes the first match
         * only. 'a.b.C' gives namespace 'a', enclosing 'b', class 'C'; 'b.C' puts 'b' in the
         * namespace, not the enclosing name; 'C' gives namespace "".
         */
        private static final Pattern APEX_NAME = Pattern.compile("((\\w+)\\.)?((\\w+)\\.)?(\\w+)");

        @Override
        public TypeName.Info split(String value) {
            Matcher matcher = APEX_NAME.matcher(value);
            if (matcher.find()) {
                String namespace = MoreObjects.firstNonNull(matcher.group(2), "");
                return new TypeName.Info(namespace, matcher.group(4), matcher.group(5));
            }
            return null;
        }
    }
}
