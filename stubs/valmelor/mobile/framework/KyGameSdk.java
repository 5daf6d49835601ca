/*
 * Stand-in for the maker's sign-in service (not rebuilt): nobody is signed in until the host
 * calls Game.signIn, which fills both this user and YDelegateSdk's "userinfo".
 */
package valmelor.mobile.framework;

import com.valmelor.realsdk.YDelegateSdk;
import com.valmelor.realsdk.http.bean.BeanUser;

public class KyGameSdk {

    public static class User {

        private final String userId;

        User( String userId ) {

            this.userId = userId;
        }

        public String getUserId() {

            return userId;
        }
    }

    public static class Game {

        private static User user;

        public static User user() {

            return user;
        }

        public static void signIn( String userId, String sessionId ) {

            user = new User( userId );
            BeanUser.DataBean bean = new BeanUser.DataBean();
            bean.userid = userId;
            bean.sessionid = sessionId;
            YDelegateSdk.delegate().put( "userinfo", bean );
        }

        public static void signOut() {

            user = null;
            YDelegateSdk.delegate().remove( "userinfo" );
        }
    }
}
