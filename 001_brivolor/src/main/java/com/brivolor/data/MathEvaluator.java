package com.brivolor.data;

import com.brivolor.exception.DataResourceException;

import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Evaluates an infix expression of whole-number literals with + - * / ^ and parentheses, using an
 * operator stack and a postfix value stack. Each instance holds one expression, and getValue
 * consumes its tokenizer.
 */
public class MathEvaluator {

    /**
     * Integer codes for operators (terminals in the grammar).
     */
    private static final int EOL = 0;
    /**
     * These codes index precTable, so their order must match the table rows.
     */
    private static final int VALUE = 1;
    private static final int OPAREN = 2;
    private static final int CPAREN = 3;
    private static final int EXP = 4;
    private static final int MULT = 5;
    private static final int DIV = 6;
    private static final int PLUS = 7;
    private static final int MINUS = 8;

    private MathEvaluator() {}

    /**
      * A pair of operators needed on the stack:
      *      The precedence, and what they mean.
      * A dummy element (EOL) is pushed on the stack
      * to denote end of file; this has a low
      * precedence. The same dummy element is
      * returned repeatedly on end of file. A
      * dubious technique in general, but OK here.
      */
    private static class Precedence {

        public Precedence( int inSymbol, int topSymbol ) {
            inputSymbol = inSymbol;
            topOfStack = topSymbol;
        }

        /**
         * An operator on the stack is applied while the incoming inputSymbol is <= its topOfStack.
         * Equal levels with a higher stack value make * / + - left-associative: "8/2*2" is 8. Exp
         * (6 in, 5 on stack) is right-associative: "2^3^2" is 512.
         */
        public int inputSymbol;
        public int topOfStack;
    }

    /**
     * Table of precedences needed in evaluating an
     * expression.
     */
    private static Precedence[] precTable = {

        new Precedence( 0, -1),     // Dummy; EOL
        new Precedence( 0, 0),     // Dummy; VALUE
        new Precedence( 100,  0 ), // Open Paren
        new Precedence( 0, 99), // Close Paren
        new Precedence( 6,  5), // Exp
        new Precedence( 3,  4), // Mult
        new Precedence( 3, 4),     // Div
        new Precedence( 1,  2), // Plus
        new Precedence( 1,  2)     // Minus
    };


    /**
     * Allocate an operator stack and a postfix
     * output stack.
     */
    private Stack opStack = new Stack();
    private Stack postfixStack = new Stack();

    /**
     * Construct an evaluator with given expression.
     *
     * After construction, must call getValue to
     * get actual value.
     */
    public MathEvaluator( String s ) {
        // Delimiters, including the blank, come back as tokens, so "2+3" splits into "2", "+",
        // "3".
        str = new StringTokenizer( s,  "+*-/^() ", true );
        // The EOL sentinel has topOfStack -1, which no inputSymbol reaches, so it stays at the
        // bottom and peek never meets an empty stack.
        opStack.push( new Integer( EOL ) );  // Sentinal EOL
    }



    private StringTokenizer str;


    private static class Token {

        /**
         * Default Token; token returned will be EOL (end-of-line).
         */
        public Token() {}

        /**
         * Construct a Token.
         * @param t token type.
         */
        public Token( int t ) {
            this( t, new Double( 0 ) );
        }

        /**
         * Construct a Token.
         * @param t token type.
         * @param v token value.
         */
        public Token( int t, Double v ) {
            type = t;
            value = v;
        }

        /**
         * Return the token.
         * @return token type.
         */
        public int getType() {
            return type;
        }


        /**
         * Return the token value; double assumed.
         * @return token value.
         */
        public Double getValue() {
            return value;
        }

        private int type = EOL;
        private Double value = new Double( 0 );
    }


    private static class EvalTokenizer {

        /**
         * Construct the tokenizer.
         * @param is the input stream.
         */
        public EvalTokenizer( StringTokenizer is ) {
            str = is;
        }


        /**
         * @return a Token, or EOL token upon
         * reaching end of stream.
         */
        public Token getToken() {
            if ( !str.hasMoreTokens() ) {
                return new Token();  // EOL
            }

            String s = str.nextToken();

            // Skip blanks...
            if ( s.equals( " " ) ) {
                return getToken();
            }

            if ( s.equals( "^" ) ) {
                return new Token( EXP );
            }

            if ( s.equals( "/" ) ) {
                return new Token( DIV );
            }

            if ( s.equals( "*" ) ) {
                return new Token( MULT );
            }

            if ( s.equals( "(" ) ) {
                return new Token( OPAREN );
            }

            if ( s.equals( ")" ) ) {
                return new Token( CPAREN );
            }

            if ( s.equals( "+" ) ) {
                return new Token( PLUS );
            }

            if ( s.equals( "-" ) ) {
                return new Token( MINUS );
            }

            double theValue;

            try {
                // Only whole-number literals parse; "2.5" or a name fails here.
                theValue = Long.parseLong( s );
            } catch ( NumberFormatException e ) {
                System.err.println( "Parse error" );
                // Returning EOL ends the loop in getValue, so the rest of the input is ignored.
                return new Token();
            }

            return new Token( VALUE, new Double( theValue ) );
        }

        private StringTokenizer str;
    }



    /**
     * Evaluates the expression.
     * @return the result of the expression.
     */
    public double getValue() throws DataResourceException {
        EvalTokenizer tok = new EvalTokenizer(str);
        Token lastToken;

        do {
            lastToken = tok.getToken();
            processToken( lastToken );
        } while ( lastToken.getType() != EOL );

        if ( postfixStack.isEmpty() )
        {
            throw new DataResourceException( "Missing operand!" );
        }

        // The result is the top value; leftover values only cause a warning, e.g. "2 3" returns 3.
        double theResult = ((Double) postfixStack.pop()).doubleValue();

        if ( !postfixStack.isEmpty() ) {
            System.err.println( "Warning: missing operators!" );
        }

        return theResult;
    }


    /**
     * @param lastToken the token to process.
     */
    private void processToken(Token lastToken) {
        int lastType = lastToken.getType();
        int topOp;

        switch ( lastType ) {
            // One case for each type of token ( EOL, VALUE, PLUS, MINUS, TIMES,
            // DIVIDE, LPAREN, RPAREN, EXP ).

            case VALUE:
                postfixStack.push( lastToken.getValue() );
                return;

            case CPAREN:  /* process until paren */
                // Applies operators down to the matching "(", stopping at the EOL sentinel if none
                // exists.
                while ( (topOp = ((Integer)opStack.peek()).intValue()) !=
                        OPAREN && topOp != EOL ) {
                    binaryOp(topOp);
                }

                if ( topOp == OPAREN ) {
                    opStack.pop();  // Get rid of opening paren
                } else {
                    System.err.println( "Missing open parenthesis" );
                }
                break;

            default:
                // General case; process all the operators that
                // have precedence >= the current one; then push
                // the current one
                while ( precTable[lastType].inputSymbol <=
                    precTable[topOp = ((Integer)
                    opStack.peek()).intValue()].topOfStack ) {
                    binaryOp(topOp);
                }

                // EOL is never pushed, so the sentinel stays the only EOL on the stack; processing
                // EOL flushes every pending operator.
                if ( lastType != EOL ) {
                    opStack.push( new Integer( lastType ));
                }
            break;
        }
    }

    /**
     * Pop the postfix machine stack; return the result.
     * If the stack is empty, print an error message.
     * @return Double for the result.
     */
    private Double postfixPop() {
        // A missing operand counts as 0, e.g. "5-" evaluates as 0-5 = -5.
        if ( postfixStack.isEmpty() ) {
            System.err.println( "Missing operand" );
            return new Double( 0 );
        }
        else
        {
            return (Double)postfixStack.pop();
        }
    }



    /**
     * @param x base.
     * @param n exponent.
    */
    private static Double pow( double x, double n ) {
        // A zero base gives 0 for every exponent, including 0 and negatives.
        if ( x == 0 )
        {
            if ( n == 0 )
            {
                System.err.println( "0^0 is undefined" );
            }
            return new Double( 0 );
        }

        if ( n < 0 )
        {
            System.err.println( "Negative exponent" );
            return new Double( 0 );
        }

        if ( n == 0 )
        {
            return new Double( 1 );
        }

        // Fractional exponents cannot be reduced by halving, so they are computed directly.
        if ( n != Math.floor( n ) )
        {
            return new Double( Math.pow( x, n ) );
        }

        // Even exponents square the base and halve the exponent, e.g. 2^10 becomes 4^5, then
        // 4*4^4, keeping recursion depth near twice log2(n).
        if ( n % 2 == 0 )
        {
            return pow( x * x, n / 2 );
        }
        else
        {
            double db = pow( x, n - 1 );
            return new Double( x * db );
        }
    }

    /**
     * @param topOp type of operation.
     */
    private void binaryOp( int topOp ) {
        // A "(" reaching here was never closed; it is dropped without consuming operands.
        if ( topOp == OPAREN ) {
            System.err.println( "Unbalanced parentheses" );
            opStack.pop();
            return;
        }
        // The right operand was pushed last, so it is popped first.
        double rhs = postfixPop().doubleValue();
        double lhs = postfixPop().doubleValue();

        if ( topOp == EXP ) {
            postfixStack.push( pow( lhs, rhs ) );
        }
        else if ( topOp == PLUS ) {
            postfixStack.push( new Double( lhs + rhs ) );
        }
        else if ( topOp == MINUS ) {
            postfixStack.push( new Double( lhs - rhs ) );
        }
        else if ( topOp == MULT ) {
            postfixStack.push( new Double( lhs * rhs ) );
        }
        else if ( topOp == DIV ) {
            if ( rhs != 0 ) {
                postfixStack.push( new Double( lhs / rhs ) );
            }
            else {
                System.err.println( "Division by zero" );
                // Division by zero leaves the left operand, e.g. "7/0" gives 7.
                postfixStack.push( new Double( lhs ) );
            }
        }
        // The operator is popped only after it is applied, which lets the calling loops advance by
        // peeking again.
        opStack.pop();
    }
}
