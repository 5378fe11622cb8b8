/**
 * Checked exception for syntax errors, created with or without a message.
 */
class SyntaxErrorException extends Exception {
	
	public SyntaxErrorException(){
		super();
	}
	
	public SyntaxErrorException(String message){
		super(message);
	}
}
