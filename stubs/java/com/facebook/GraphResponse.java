// Stand-in for the Facebook SDK's sign-in service, which can't be had here (see README).
package com.facebook;

public class GraphResponse {
}
