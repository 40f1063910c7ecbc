/*
 * Derives dotted service keys, domain then method, from request paths that begin with /r/ and from
 * service interface names. Paths are split on / and blank segments are dropped. When a path has
 * more than three segments, the second segment is skipped.
 */
package com.lanrovan.idl.service;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ServiceKeyUtil {
    public static String PATH_START = "/r/";
    public static String PATH_SEP = "/";
    public static String PATH_JOIN = ".";
    
    public static String getServiceDomain(String uri){
       String result = null;
       if(uri != null && uri.startsWith(PATH_START)){
           // Example: "/r/user/login" trims to [r, user, login], so the domain is user;
           // "/r/v1/user/login" trims to [r, v1, user, login], which also gives user.
           String[] paths = trimArray(uri.split(PATH_SEP));
           if(paths.length >= 3){
               result = (paths.length > 3) ? paths[2] : paths[1];
           }
       }
       return result;
    }
    public static String getServiceDomain(URI uri){
        // An absolute URI's string starts with its scheme, so only path-only URIs yield a domain
        // here.
        return getServiceDomain(uri.toString());
     }
    
    private static String[] trimArray(String[] values){
        List<String> resultStrings = new ArrayList<String>();
        for (String item : values) {
            if(item==null || item.trim().length()==0){
                continue;
            }
            resultStrings.add(item);
        }
        
        return resultStrings.toArray(new String[resultStrings.size()]);
    }
    
    public static String getFull(String uri){
        String result = null;
        if(uri != null && uri.startsWith(PATH_START)){
            String[] paths = trimArray(uri.split(PATH_SEP));
            if(paths.length >= 3){
                // Example: [r, v1, user, login] and [r, user, login] both give user.login; any
                // segments after the fourth are ignored.
                result = (paths.length > 3) ? paths[2] + PATH_JOIN + paths[3] :  paths[1] + PATH_JOIN + paths[2];
            }
        }
        return result;
    }
    
    public static String getServiceDomainFromClass(String simpleClassName){
        String result = null;
        if(simpleClassName == null || simpleClassName.length() == 0){
            result = null;
        }else{
            // The cut is at the last occurrence: UserService gives User, UserServiceImpl gives
            // User, Account stays Account, and Service alone gives an empty string.
            int idx = simpleClassName.lastIndexOf("Service");
            if(idx == -1){
                result = simpleClassName;
            }else{
                result = simpleClassName.substring(0, idx);
            }
        }
        
        return result;
    }
    
    public static String getFull(SRemote service,Method method){
        String result = null;
        // Only the first interface the implementing class declares directly is used; if it
        // declares none, indexing the empty array throws.
        result = getServiceDomainFromClass(service.getClass().getInterfaces()[0].getSimpleName()) + PATH_JOIN 
                + method.getName();
        return result;
    }
}
