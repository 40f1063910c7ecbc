/*
 * One regex rewrite rule: the condition is compiled once in the constructor, and the replacement
 * is applied to every match.
 */
package com.lanrovan.android.neutron.rewrite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlRewriteRule {

    final Pattern pattern;
    final String replacement;

    public UrlRewriteRule(String cond, String rule) {
        pattern = Pattern.compile(cond);
        replacement = rule;
    }

    public String rewrite(String url) {
        Matcher matcher = pattern.matcher(url);
        return matcher.find() ? matcher.replaceAll(replacement) : url;
    }

}
