/*
 * Stand-in for the Amazon SimpleDB client (no SimpleDB client for Android is served). It keeps the
 * domains and their items in this process's memory (the app and its Robolectric tests share the
 * JVM), as one shared store like the service's, and evaluates select expressions of the forms the
 * app builds: select * or a list of attributes, from a `domain`, where conditions joined by "and"
 * (name = 'v', name > 'v', name between 'a' and 'b', itemName() like 'x%'), limit N (a page of N
 * items, 100 unless given; a next token where more may follow goes on from there). Names may be
 * backquoted; values compare as text, as SimpleDB compares them; an attribute with several values
 * matches when one of them does. Like the service's client, it signs every call with its provider's
 * credentials, so a call fails where the provider can't sign in.
 */
package com.amazonaws.services.simpledb;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every client instance shares the one static store, with each change made while holding a lock on
 * it. Only a request's domain, item name and attributes are read. getCredentials is called only so
 * that a provider that cannot sign in makes the call fail.
 */
public class AmazonSimpleDBClient implements AmazonSimpleDB {

    /** domain -> item name -> attribute name -> values */
    private static final Map<String, Map<String, Map<String, List<String>>>> DOMAINS = new LinkedHashMap<>();

    private static final int DEFAULT_LIMIT = 100;

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:`((?:[^`]|``)*)`|'((?:[^']|'')*)'|([=>(),*])|([A-Za-z0-9_.:-]+))");

    private final AWSCredentialsProvider credentialsProvider;

    public AmazonSimpleDBClient(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * The endpoint is ignored in this stub, unlike the SDK client, which sends later calls there.
     */
    @Override
    public void setEndpoint(String endpoint) {
    }

    @Override
    public void putAttributes(PutAttributesRequest request) {
        credentialsProvider.getCredentials();
        synchronized (DOMAINS) {
            // A missing domain is created here, where SimpleDB answers NoSuchDomain.
            Map<String, Map<String, List<String>>> items = DOMAINS.get(request.getDomainName());
            if (items == null) {
                items = new LinkedHashMap<>();
                DOMAINS.put(request.getDomainName(), items);
            }
            Map<String, List<String>> item = items.get(request.getItemName());
            if (item == null) {
                item = new LinkedHashMap<>();
                items.put(request.getItemName(), item);
            }
            for (ReplaceableAttribute attribute : request.getAttributes()) {
                if (attribute.getValue() == null) {
                    throw new AmazonServiceException("Value of attribute " + attribute.getName() + " is missing");
                }
                List<String> values = item.get(attribute.getName());
                if (values == null || attribute.isReplace()) {
                    values = new ArrayList<>();
                    item.put(attribute.getName(), values);
                }
                if (!values.contains(attribute.getValue())) {
                    values.add(attribute.getValue());
                }
            }
        }
    }

    @Override
    public void deleteAttributes(DeleteAttributesRequest request) {
        credentialsProvider.getCredentials();
        synchronized (DOMAINS) {
            Map<String, Map<String, List<String>>> items = DOMAINS.get(request.getDomainName());
            if (items != null) {
                // The whole item is removed even when the request names attributes, whereas
                // SimpleDB then deletes only those attributes.
                items.remove(request.getItemName());
            }
        }
    }

    @Override
    public SelectResult select(SelectRequest request) {
        credentialsProvider.getCredentials();
        // Only select, from, where with and, and limit are parsed. Expressions with or, not, order
        // by, count(*) or is null, which SimpleDB accepts, fail here with InvalidQueryExpression.
        Query query = new Query(tokens(request.getSelectExpression()));
        List<Item> found = new ArrayList<>();
        // the token is the count of the domain's items the pages before passed
        int passed = request.getNextToken() == null ? 0 : Integer.parseInt(request.getNextToken());
        int at = 0;
        String nextToken = null;
        synchronized (DOMAINS) {
            Map<String, Map<String, List<String>>> items = DOMAINS.get(query.domain);
            if (items != null) {
                for (Map.Entry<String, Map<String, List<String>>> item : items.entrySet()) {
                    if (at++ < passed) {
                        continue;
                    }
                    if (found.size() >= query.limit) {
                        nextToken = "" + (at - 1);
                        break;
                    }
                    if (query.matches(item.getKey(), item.getValue())) {
                        List<Attribute> attributes = new ArrayList<>();
                        for (Map.Entry<String, List<String>> attribute : item.getValue().entrySet()) {
                            if (query.attributes == null || query.attributes.contains(attribute.getKey())) {
                                for (String value : attribute.getValue()) {
                                    attributes.add(new Attribute(attribute.getKey(), value));
                                }
                            }
                        }
                        // an item that holds none of the selected attributes is not returned
                        if (!attributes.isEmpty()) {
                            found.add(new Item(item.getKey(), attributes));
                        }
                    }
                }
            }
        }
        return new SelectResult(found).withNextToken(nextToken);
    }

    /** Splits an expression into tokens; a name keeps a leading '`', a value a leading '\''. */
    private static List<String> tokens(String expression) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(expression);
        int at = 0;
        while (!expression.substring(at).trim().isEmpty()) {
            if (!matcher.find(at) || matcher.start() != at) {
                throw invalid(expression);
            }
            if (matcher.group(1) != null) {
                tokens.add("`" + matcher.group(1).replace("``", "`"));
            } else if (matcher.group(2) != null) {
                tokens.add("'" + matcher.group(2).replace("''", "'"));
            } else {
                tokens.add(matcher.group(3) != null ? matcher.group(3) : matcher.group(4));
            }
            at = matcher.end();
        }
        return tokens;
    }

    private static AmazonServiceException invalid(String expression) {
        AmazonServiceException exception = new AmazonServiceException("Invalid query expression: " + expression);
        exception.setErrorCode("InvalidQueryExpression");
        return exception;
    }

    /** One parsed select expression. */
    private static class Query {
        private final List<String> tokens;
        private int at;
        private List<String> attributes;
        private String domain;
        private final List<String[]> conditions = new ArrayList<>();
        private int limit = DEFAULT_LIMIT;

        Query(List<String> tokens) {
            this.tokens = tokens;
            expect("select");
            if (peekIs("*")) {
                at++;
            } else {
                attributes = new ArrayList<>();
                attributes.add(name());
                while (peekIs(",")) {
                    at++;
                    attributes.add(name());
                }
            }
            expect("from");
            domain = name();
            if (peekIs("where")) {
                at++;
                conditions.add(condition());
                while (peekIs("and")) {
                    at++;
                    conditions.add(condition());
                }
            }
            if (peekIs("limit")) {
                at++;
                // Any limit is taken here, where SimpleDB allows at most 2500.
                limit = Integer.parseInt(next());
            }
            if (at != tokens.size()) {
                throw invalid(String.join(" ", tokens));
            }
        }

        /** {name, operator, value[, second value]}; itemName() is the name "itemName()". */
        private String[] condition() {
            String name;
            if (peekIs("itemName")) {
                at++;
                expect("(");
                expect(")");
                name = "itemName()";
            } else {
                name = name();
            }
            String operator = next().toLowerCase();
            if (operator.equals("between")) {
                String low = value();
                expect("and");
                return new String[]{name, operator, low, value()};
            }
            if (!operator.equals("=") && !operator.equals(">") && !operator.equals("like")) {
                throw invalid(String.join(" ", tokens));
            }
            return new String[]{name, operator, value()};
        }

        boolean matches(String itemName, Map<String, List<String>> item) {
            for (String[] condition : conditions) {
                List<String> values = new ArrayList<>();
                if (condition[0].equals("itemName()")) {
                    values.add(itemName);
                } else if (item.containsKey(condition[0])) {
                    values.addAll(item.get(condition[0]));
                }
                boolean any = false;
                for (String value : values) {
                    any |= holds(condition, value);
                }
                if (!any) {
                    return false;
                }
            }
            return true;
        }

        private static boolean holds(String[] condition, String value) {
            switch (condition[1]) {
                case "=":
                    return value.equals(condition[2]);
                case ">":
                    return value.compareTo(condition[2]) > 0;
                case "between":
                    return value.compareTo(condition[2]) >= 0 && value.compareTo(condition[3]) <= 0;
                default: // like: % stands for any text
                    String[] parts = condition[2].split("%", -1);
                    StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
                    for (int i = 1; i < parts.length; i++) {
                        regex.append(".*").append(Pattern.quote(parts[i]));
                    }
                    return value.matches(regex.toString());
            }
        }

        private boolean peekIs(String word) {
            return at < tokens.size() && tokens.get(at).equalsIgnoreCase(word);
        }

        private String next() {
            if (at >= tokens.size()) {
                throw invalid(String.join(" ", tokens));
            }
            return tokens.get(at++);
        }

        private void expect(String word) {
            if (!next().equalsIgnoreCase(word)) {
                throw invalid(String.join(" ", tokens));
            }
        }

        private String name() {
            String token = next();
            if (token.startsWith("'")) {
                throw invalid(String.join(" ", tokens));
            }
            return token.startsWith("`") ? token.substring(1) : token;
        }

        private String value() {
            String token = next();
            if (!token.startsWith("'")) {
                throw invalid(String.join(" ", tokens));
            }
            return token.substring(1);
        }
    }
}
